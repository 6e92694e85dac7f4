// Stand-in for Minecraft's Blocks: air only.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().replaceable());

    private Blocks() {
    }
}
