// Stand-in for Sable's sub-level: a box of blocks of a level, placed in the world by its pose.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public record SubLevelAccess(Level level, BlockPos min, BlockPos max, Pose3d logicalPose) {
    boolean contains(Level level, double x, double y, double z) {
        return this.level == level && x >= this.min.getX() && y >= this.min.getY() && z >= this.min.getZ()
                && x < this.max.getX() + 1 && y < this.max.getY() + 1 && z < this.max.getZ() + 1;
    }
}
