// Stand-in for Minecraft's Player: abilities, an inventory, and the action bar printed as a line.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final List<ItemStack> inventory = new ArrayList<>();

    protected Player(Level level) {
        super(level);
    }

    public Abilities getAbilities() {
        return this.abilities;
    }

    public boolean isCreative() {
        return this.abilities.instabuild;
    }

    @Override
    public boolean hasInfiniteMaterials() {
        return this.abilities.instabuild;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().isCorrectToolForDrops(state);
    }

    /**
     * Always appends and returns true; Minecraft merges into slots, shrinks the stack and returns
     * false when nothing fits.
     */
    public boolean addItem(ItemStack stack) {
        return this.inventory.add(stack);
    }

    public void drop(ItemStack stack, boolean includeThrowerName) {
        System.out.println("[drop] " + stack + " thrown by the player");
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        System.out.println("[message] " + message.getString());
    }
}
