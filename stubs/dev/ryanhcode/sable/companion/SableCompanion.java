// Stand-in for Sable's companion: the sub-levels that the host adds, and positions and distances through them.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3d;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private final List<SubLevelAccess> subLevels = new ArrayList<>();

    private SableCompanion() {
    }

    // Host side: a sub-level over the blocks from min to max of a level.
    public SubLevelAccess addSubLevel(Level level, BlockPos min, BlockPos max, Pose3d pose) {
        SubLevelAccess subLevel = new SubLevelAccess(level, min, max, pose);
        this.subLevels.add(subLevel);
        return subLevel;
    }

    public SubLevelAccess getContaining(Level level, BlockPos pos) {
        return getContaining(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
    }

    private SubLevelAccess getContaining(Level level, double x, double y, double z) {
        for (SubLevelAccess subLevel : this.subLevels) {
            if (subLevel.contains(level, x, y, z)) {
                return subLevel;
            }
        }
        return null;
    }

    public Vec3 projectOutOfSubLevel(Level level, Vec3 pos) {
        SubLevelAccess subLevel = getContaining(level, pos.x, pos.y, pos.z);
        return subLevel == null ? pos : subLevel.logicalPose().transformPosition(pos);
    }

    public double distanceSquaredWithSubLevels(Level level, Vec3 first, Vec3 second) {
        return projectOutOfSubLevel(level, first).distanceToSqr(projectOutOfSubLevel(level, second));
    }
}
