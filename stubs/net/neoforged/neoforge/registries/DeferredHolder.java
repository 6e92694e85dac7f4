// Stand-in for NeoForge's DeferredHolder: the one object its supplier makes.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

/**
 * Creates its object on the first get, not at the registry event as NeoForge does.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    DeferredRegister<R> owner;
    Supplier<? extends T> supplier;
    private T value;

    @Override
    public T get() {
        if (!this.owner.registered) {
            throw new NullPointerException("Registry object not present: its register is on no mod bus");
        }
        if (this.value == null) {
            this.value = this.supplier.get();
        }
        return this.value;
    }
}
