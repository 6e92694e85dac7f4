// Stand-in for Minecraft's SectionRenderDispatcher: a section and the block entities it renders.
package net.minecraft.client.renderer.chunk;

import java.util.List;

import net.minecraft.world.level.block.entity.BlockEntity;

public class SectionRenderDispatcher {
    public record RenderSection(CompiledSection getCompiled) {
    }

    public record CompiledSection(List<BlockEntity> getRenderableBlockEntities) {
    }
}
