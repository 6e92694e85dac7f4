// Stand-in for NeoForge's DeferredRegister: its holders resolve once it is registered on a mod bus.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;

/**
 * Register stub that ignores the registry, namespace and entry names, so duplicate names pass
 * where NeoForge throws, and registering on a bus only sets a flag.
 */
public class DeferredRegister<T> {
    boolean registered;

    protected DeferredRegister() {
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> registry, String namespace) {
        return new DeferredRegister<>();
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks();
    }

    public static Items createItems(String namespace) {
        return new Items();
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> supplier) {
        return bind(new DeferredHolder<>(), supplier);
    }

    <I extends T, H extends DeferredHolder<T, I>> H bind(H holder, Supplier<? extends I> supplier) {
        holder.owner = this;
        holder.supplier = supplier;
        return holder;
    }

    public void register(IEventBus bus) {
        this.registered = true;
    }

    public static class Blocks extends DeferredRegister<Block> {
        @Override
        public <B extends Block> DeferredBlock<B> register(String name, Supplier<? extends B> supplier) {
            return bind(new DeferredBlock<>(), supplier);
        }
    }

    public static class Items extends DeferredRegister<Item> {
        @Override
        public <I extends Item> DeferredItem<I> register(String name, Supplier<? extends I> supplier) {
            return bind(new DeferredItem<>(), supplier);
        }
    }
}
