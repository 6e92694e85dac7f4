// Stand-in for Sable's client sub-level: its render pose, render data and plot.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

public record ClientSubLevel(Pose3d renderPose, SubLevelRenderData getRenderData, LevelPlot getPlot) {
}
