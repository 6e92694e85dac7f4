// Stand-in for Sable's chunked render data: its render sections.
package dev.ryanhcode.sable.sublevel.render.vanilla;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;

import java.util.List;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;

public record VanillaChunkedSubLevelRenderData(Pose3d pose, List<SectionRenderDispatcher.RenderSection> allRenderSections)
        implements SubLevelRenderData {
}
