// Stand-in for Sable's render data of a sub-level that is one block entity.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import net.minecraft.world.level.block.entity.BlockEntity;

public record VanillaSingleSubLevelRenderData(Pose3d pose, BlockEntity getRenderBlockEntity) implements SubLevelRenderData {
}
