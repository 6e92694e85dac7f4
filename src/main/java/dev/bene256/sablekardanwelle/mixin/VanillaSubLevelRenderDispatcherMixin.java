/*
 * Adds a second block-entity pass to the vanilla sub-level render dispatcher that draws only
 * cardan connector block entities, and only while a diagram render is active. After the
 * dispatcher's own pass returns, each sub-level with render data gets its transform, the camera is
 * moved into its local space, and connectors are collected from that sub-level's render data and,
 * for chunked data, from its loaded plot chunks. A position set per sub-level keeps a connector
 * that is reachable from two sources from rendering twice. The manual-render flag and the camera
 * override are set for the whole pass and reset in a finally block.
 */
package dev.bene256.sablekardanwelle.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.bene256.sablekardanwelle.client.CardanDiagramRenderContext;
import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;
import dev.ryanhcode.sable.mixinterface.BlockEntityRenderDispatcherExtension;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.render.SubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.dispatcher.VanillaSubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaSingleSubLevelRenderData;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = VanillaSubLevelRenderDispatcher.class, remap = false)
public abstract class VanillaSubLevelRenderDispatcherMixin {
	/**
	 * Injected at RETURN, so connectors are drawn after the dispatcher has finished its normal
	 * block entity rendering for the frame.
	 */
	@Inject(
		method = "renderBlockEntities",
		at = @At("RETURN"),
		remap = false
	)
	private void sableKardanwelle$renderDiagramCardanConnectors(
		final Iterable<ClientSubLevel> subLevels,
		final SubLevelRenderDispatcher.BlockEntityRenderer blockEntityRenderer,
		final double cameraX,
		final double cameraY,
		final double cameraZ,
		final float partialTicks,
		final CallbackInfo ci
	) {
		// Outside a diagram render the hook returns at once and normal rendering is unchanged.
		if (!CardanDiagramRenderContext.isRenderingDiagram()) {
			return;
		}

		final BlockEntityRenderDispatcherExtension dispatcherExtension =
			(BlockEntityRenderDispatcherExtension) blockEntityRenderer.getBlockEntityRenderDispatcher();
		// These scratch objects are reused for every sub-level: localCamera and tempVector are
		// zeroed before each use and both matrices are overwritten, so nothing carries over
		// between iterations.
		final Vector3f localCamera = new Vector3f();
		final Vector3d tempVector = new Vector3d();
		final Matrix4f inverseMatrix = new Matrix4f();
		final Matrix4f cameraMatrix = new Matrix4f();

		// Paired with popManualRender in the finally block, so the context is restored even if a
		// renderer throws partway through.
		CardanDiagramRenderContext.pushManualRender();
		try {
			int renderedCardanConnectors = 0;
			for (final ClientSubLevel subLevel : subLevels) {
				final SubLevelRenderData renderData = subLevel.getRenderData();
				// A sub-level without render data has nothing to draw and is skipped.
				if (renderData == null) {
					continue;
				}

				// Move the camera into the sub-level's local space so block entity renderers see it there
				final Vector3d rotationPoint = subLevel.renderPose().rotationPoint().negate(tempVector.zero());
				// inverseMatrix receives the sub-level's camera-relative transform; inverting it
				// and mapping the origin gives the camera's position in sub-level space. Because
				// rotationPoint already holds the negated point, subtracting it adds the real one:
				// a local camera of (1,2,3) with rotation point (10,0,0) becomes (11,2,3).
				renderData.getTransformation(cameraX, cameraY, cameraZ, inverseMatrix);
				inverseMatrix.invert(cameraMatrix).transformPosition(localCamera.zero());
				dispatcherExtension.sable$setCameraPosition(new Vec3(
					localCamera.x - rotationPoint.x(),
					localCamera.y - rotationPoint.y(),
					localCamera.z - rotationPoint.z()
				));

				// Each sub-level gets a fresh PoseStack whose root pose is its transform, so
				// renderSingleBE draws in that sub-level's frame.
				final PoseStack poseStack = new PoseStack();
				poseStack.mulPose(inverseMatrix);
				renderedCardanConnectors += this.sableKardanwelle$renderCardanConnectorsInSubLevel(
					subLevel,
					renderData,
					blockEntityRenderer,
					poseStack,
					partialTicks,
					rotationPoint
				);
			}
		} finally {
			CardanDiagramRenderContext.popManualRender();
			// The camera override is set to null after all sub-levels are done, on both normal and
			// exceptional exit.
			dispatcherExtension.sable$setCameraPosition(null);
		}
	}

	private int sableKardanwelle$renderCardanConnectorsInSubLevel(
		final ClientSubLevel subLevel,
		final SubLevelRenderData renderData,
		final SubLevelRenderDispatcher.BlockEntityRenderer blockEntityRenderer,
		final PoseStack poseStack,
		final float partialTicks,
		final Vector3d rotationPoint
	) {
		int renderedCardanConnectors = 0;
		// One set is shared by every source in this sub-level, so a connector position is drawn at
		// most once per sub-level.
		final Set<BlockPos> renderedPositions = new HashSet<>();
		// Chunked data is searched twice: first the renderable block entities of the compiled
		// sections, then every loaded plot chunk, with the shared set dropping connectors already
		// drawn by the first pass.
		if (renderData instanceof final VanillaChunkedSubLevelRenderData chunkedRenderData) {
			for (final SectionRenderDispatcher.RenderSection renderSection : chunkedRenderData.allRenderSections()) {
				renderedCardanConnectors += this.sableKardanwelle$renderCardanConnectors(
					renderSection.getCompiled().getRenderableBlockEntities(),
					blockEntityRenderer,
					poseStack,
					partialTicks,
					rotationPoint,
					renderedPositions
				);
			}
			renderedCardanConnectors += this.sableKardanwelle$renderCardanConnectorsFromLoadedChunks(
				subLevel,
				blockEntityRenderer,
				poseStack,
				partialTicks,
				rotationPoint,
				renderedPositions
			);
			return renderedCardanConnectors;
		}

		// Single render data contributes just its one block entity.
		if (renderData instanceof final VanillaSingleSubLevelRenderData singleRenderData) {
			return this.sableKardanwelle$renderCardanConnector(
				singleRenderData.getRenderBlockEntity(),
				blockEntityRenderer,
				poseStack,
				partialTicks,
				rotationPoint,
				renderedPositions
			);
		}
		// Any other render data type draws no connectors.
		return 0;
	}

	private int sableKardanwelle$renderCardanConnectors(
		final Collection<BlockEntity> blockEntities,
		final SubLevelRenderDispatcher.BlockEntityRenderer blockEntityRenderer,
		final PoseStack poseStack,
		final float partialTicks,
		final Vector3d rotationPoint,
		final Set<BlockPos> renderedPositions
	) {
		int renderedCardanConnectors = 0;
		for (final BlockEntity blockEntity : blockEntities) {
			renderedCardanConnectors += this.sableKardanwelle$renderCardanConnector(
				blockEntity,
				blockEntityRenderer,
				poseStack,
				partialTicks,
				rotationPoint,
				renderedPositions
			);
		}
		return renderedCardanConnectors;
	}

	/**
	 * Reads block entities straight from each loaded chunk, so it does not depend on which
	 * sections have been compiled.
	 */
	private int sableKardanwelle$renderCardanConnectorsFromLoadedChunks(
		final ClientSubLevel subLevel,
		final SubLevelRenderDispatcher.BlockEntityRenderer blockEntityRenderer,
		final PoseStack poseStack,
		final float partialTicks,
		final Vector3d rotationPoint,
		final Set<BlockPos> renderedPositions
	) {
		int renderedCardanConnectors = 0;
		for (final PlotChunkHolder chunkHolder : subLevel.getPlot().getLoadedChunks()) {
			for (final BlockEntity blockEntity : chunkHolder.getChunk().getBlockEntities().values()) {
				renderedCardanConnectors += this.sableKardanwelle$renderCardanConnector(
					blockEntity,
					blockEntityRenderer,
					poseStack,
					partialTicks,
					rotationPoint,
					renderedPositions
				);
			}
		}
		return renderedCardanConnectors;
	}

	/**
	 * Returns 1 when a connector is drawn and 0 for other block entities or repeated positions, so
	 * callers can add up the results.
	 */
	private int sableKardanwelle$renderCardanConnector(
		final BlockEntity blockEntity,
		final SubLevelRenderDispatcher.BlockEntityRenderer blockEntityRenderer,
		final PoseStack poseStack,
		final float partialTicks,
		final Vector3d rotationPoint,
		final Set<BlockPos> renderedPositions
	) {
		if (!(blockEntity instanceof CardanConnectorBlockEntity)) {
			return 0;
		}

		// Skip connectors already drawn from another source
		if (!renderedPositions.add(blockEntity.getBlockPos())) {
			return 0;
		}

		// Negating the already negated rotation point passes the original point as the offset, the
		// same shift applied to the camera position above.
		blockEntityRenderer.renderSingleBE(
			blockEntity,
			poseStack,
			partialTicks,
			-rotationPoint.x(),
			-rotationPoint.y(),
			-rotationPoint.z()
		);
		return 1;
	}
}
