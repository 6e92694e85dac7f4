// Stand-in for Sable's sub-level render dispatcher: the block entity renderer it hands on.
package dev.ryanhcode.sable.sublevel.render.dispatcher;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface SubLevelRenderDispatcher {
    interface BlockEntityRenderer {
        BlockEntityRenderDispatcher getBlockEntityRenderDispatcher();

        void renderSingleBE(BlockEntity blockEntity, PoseStack poseStack, float partialTicks, double x, double y,
                double z);
    }
}
