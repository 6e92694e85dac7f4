// Stand-in for Minecraft's BlockState: a block with property values.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * State stub keyed by a plain map: getValue gives null for an absent property where Minecraft
 * throws, and setValue builds a new object on each call and accepts any property.
 */
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Object> values;

    public BlockState(Block block, Map<Property<?>, Object> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() {
        return this.block;
    }

    public boolean is(Block block) {
        return this.block == block;
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Property<T> property) {
        return (T) this.values.get(property);
    }

    public <T, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Object> changed = new HashMap<>(this.values);
        changed.put(property, value);
        return new BlockState(this.block, changed);
    }

    public boolean canBeReplaced() {
        return ((BlockBehaviour) this.block).properties().replaceable;
    }

    public boolean requiresCorrectToolForDrops() {
        return ((BlockBehaviour) this.block).properties().requiresCorrectToolForDrops;
    }

    public boolean hasBlockEntity() {
        return this.block instanceof EntityBlock;
    }

    public void onRemove(Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        this.block.onRemove(this, level, pos, newState, movedByPiston);
    }
}
