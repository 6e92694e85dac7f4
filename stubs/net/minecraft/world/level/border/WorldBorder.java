// Stand-in for Minecraft's WorldBorder at its default size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double halfSize = 2.9999984E7;

    public boolean isWithinBounds(BlockPos pos) {
        return Math.abs(pos.getX() + 0.5) < this.halfSize && Math.abs(pos.getZ() + 0.5) < this.halfSize;
    }
}
