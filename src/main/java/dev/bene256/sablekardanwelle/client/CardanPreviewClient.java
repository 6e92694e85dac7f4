/*
 * Drives the client-side shaft preview after a first connector use. handleItemUse toggles one
 * pending PreviewState, and the client tick clears that state when the world, player or dimension
 * goes away. At the AFTER_TRANSLUCENT_BLOCKS stage a segment is resolved from the stored endpoint
 * to the crosshair target; ratchet clicks play as its length changes, and the segment is drawn.
 * Positions and axes are projected out of Sable sub-levels into world space first. The pending
 * state is one static field shared by all entry points, so at most one preview exists.
 */
package dev.bene256.sablekardanwelle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.bene256.sablekardanwelle.ModItems;
import dev.bene256.sablekardanwelle.ModSounds;
import dev.bene256.sablekardanwelle.SableKardanwelleMod;
import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;
import dev.bene256.sablekardanwelle.content.CardanLinking;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

public final class CardanPreviewClient {
    /**
     * A free-aim preview's length snaps to 1/8 block and never drops below 0.25 blocks.
     */
    private static final double PREVIEW_SNAP_STEP = 0.125;
    private static final double PREVIEW_MIN_LENGTH = 0.25;
    /**
     * A click fires each time 0.10 blocks of accumulated length change builds up. Changes below
     * 0.0001 per frame are ignored.
     */
    private static final double WIND_CLICK_DISTANCE_STEP = 0.10;
    private static final double WIND_CLICK_MIN_DELTA = 0.0001;
    /**
     * A smoothed speed of 0.15 blocks per tick or more maps to the full volume and pitch.
     */
    private static final double WIND_CLICK_FAST_SPEED = 0.15;
    private static final float WIND_CLICK_MIN_VOLUME = 0.22f;
    private static final float WIND_CLICK_MAX_VOLUME = 0.48f;
    private static final float WIND_CLICK_MIN_PITCH = 0.82f;
    private static final float WIND_CLICK_MAX_PITCH = 1.35f;
    private static PreviewState pending;

    private CardanPreviewClient() {
    }

    /**
     * A use that does not match the loaded level's dimension clears the preview. A use while a
     * preview is pending in that dimension ends the preview rather than starting another, so uses
     * alternate between start and stop. Otherwise a new preview starts at the endpoint with one
     * fixed click.
     */
    public static void handleItemUse(ResourceKey<Level> dimension, BlockPos endpoint, Direction facing) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || !level.dimension().equals(dimension)) {
            pending = null;
            return;
        }

        if (pending != null && pending.dimension.equals(dimension)) {
            pending = null;
            return;
        }

        pending = new PreviewState(dimension, endpoint.immutable(), facing);
        playPreviewClick(level, Vec3.atCenterOf(endpoint), 0.26f, 0.90f);
    }

    /**
     * Returns whether a preview was active, so the caller can tell that the cancel did something.
     */
    public static boolean cancelPending() {
        if (pending == null) {
            return false;
        }
        pending = null;
        return true;
    }

    /**
     * Drops the preview when the world or player is gone or the dimension changed. The held item
     * is not checked here, so switching items only hides the preview.
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        if (pending == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || minecraft.player == null) {
            pending = null;
            return;
        }

        if (!minecraft.level.dimension().equals(pending.dimension)) {
            pending = null;
        }
    }

    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || pending == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (level == null || minecraft.player == null || !level.dimension().equals(pending.dimension)) {
            pending = null;
            return;
        }

        // Not holding the item hides the preview but keeps it pending.
        if (!isHoldingCardanConnector(minecraft)) {
            return;
        }

        PreviewSegment segment = resolvePreviewSegment(minecraft, level, event.getCamera());
        if (segment == null) {
            return;
        }

        tickPreviewClick(level, pending, segment.start(), segment.end());
        renderPreview(event, minecraft, segment);
    }

    /**
     * The start is the stored endpoint's centre in world space, and a segment shorter than 1e-5
     * returns null so nothing is drawn. For an invalid target the end is moved along the same
     * direction to min(length, maxLength), snapped: aiming 13.3 blocks with max 12 gives 12.0, and
     * 3.06 gives round(24.48)=24 steps, or 3.0. A valid target keeps its true end, and
     * withinMaxLength records whether it is too long.
     */
    private static PreviewSegment resolvePreviewSegment(Minecraft minecraft, ClientLevel level, Camera camera) {
        Vec3 start = project(level, Vec3.atCenterOf(pending.endpoint));
        PreviewTarget target = resolvePreviewTarget(minecraft, level, camera, start);
        Vec3 end = target.end();
        Vec3 offset = end.subtract(start);
        double length = offset.length();
        if (length < 1.0e-5) {
            return null;
        }

        double maxLength = SableKardanwelleMod.maxCardanShaftLength();
        boolean withinMaxLength = length <= maxLength;
        if (!target.validTarget()) {
            double snappedLength = snapLength(Math.min(length, maxLength));
            end = start.add(offset.normalize().scale(snappedLength));
        }

        // startAxis points along the facing, and startSpinAxis along the positive direction of the
        // facing's axis. Both are rotated by the containing sub-level's pose.
        Vec3 startAxis = projectAxis(level, pending.endpoint, Vec3.atLowerCornerOf(pending.facing.getNormal()));
        Vec3 startSpinAxis = projectAxis(level, pending.endpoint, positiveAxis(pending.facing.getAxis()));
        // Without a target axis, the end axis points back toward the start.
        Vec3 endAxis = target.endAxis() == null ? start.subtract(end).normalize() : target.endAxis();
        double roll = getPreviewRoll(level, pending.endpoint, pending.facing.getAxis());
        return new PreviewSegment(start, end, startAxis, startSpinAxis, endAxis, roll, target.validTarget(),
                withinMaxLength);
    }

    /**
     * A block hit that CardanLinking resolves to a connector other than the start endpoint gives a
     * valid target at that connector's centre, with its facing. Any other block hit ends at the
     * hit point. With no block hit, the end lies maxLength along the camera's look direction. If
     * that point coincides with start, it is moved 0.25 blocks along the look direction instead.
     */
    private static PreviewTarget resolvePreviewTarget(Minecraft minecraft, ClientLevel level, Camera camera, Vec3 start) {
        HitResult hitResult = minecraft.hitResult;
        if (hitResult instanceof BlockHitResult blockHitResult && hitResult.getType() == HitResult.Type.BLOCK) {
            CardanLinking.LinkTarget target = CardanLinking.findTarget(level, blockHitResult.getBlockPos(),
                    blockHitResult.getDirection());
            if (target != null && !target.pos().equals(pending.endpoint)) {
                return new PreviewTarget(
                        project(level, Vec3.atCenterOf(target.pos())),
                        projectAxis(level, target.pos(), Vec3.atLowerCornerOf(target.facing().getNormal())),
                        true);
            }
            return new PreviewTarget(blockHitResult.getLocation(), null, false);
        }

        Vector3f look = camera.getLookVector();
        Vec3 lookDirection = new Vec3(look.x(), look.y(), look.z()).normalize();
        Vec3 fallbackEnd = camera.getPosition().add(lookDirection.scale(SableKardanwelleMod.maxCardanShaftLength()));
        if (fallbackEnd.distanceToSqr(start) < 1.0e-5) {
            return new PreviewTarget(start.add(lookDirection.scale(PREVIEW_MIN_LENGTH)), null, false);
        }
        return new PreviewTarget(fallbackEnd, null, false);
    }

    /**
     * Rounds to the nearest 0.125 and floors at 0.25. For example, 0.1 rounds to 0.125 and then
     * becomes 0.25.
     */
    private static double snapLength(double length) {
        return Math.max(PREVIEW_MIN_LENGTH, Math.round(length / PREVIEW_SNAP_STEP) * PREVIEW_SNAP_STEP);
    }

    /**
     * The first call only records the baseline length and tick, so no click fires when a preview
     * first appears.
     */
    private static void tickPreviewClick(ClientLevel level, PreviewState state, Vec3 start, Vec3 end) {
        long gameTime = level.getGameTime();
        double length = start.distanceTo(end);
        if (!state.soundInitialized) {
            state.lastLength = length;
            state.tickStartLength = length;
            state.lastSeenTick = gameTime;
            state.soundInitialized = true;
            return;
        }

        // Once per game tick, fold the length change of the previous tick into a smoothed speed.
        if (gameTime != state.lastSeenTick) {
            double lastTickDelta = Math.abs(state.lastLength - state.tickStartLength);
            // Exponential smoothing weights the newest tick by 0.35. From speed 0, a 0.2 block
            // change gives 0.07, and a second one gives 0.1155.
            state.smoothedSpeed = state.smoothedSpeed * 0.65 + lastTickDelta * 0.35;
            state.tickStartLength = state.lastLength;
            state.lastSeenTick = gameTime;
        }

        // The delta is taken per frame, and lastLength is updated before the threshold check, so
        // tiny moves never add up.
        double delta = Math.abs(length - state.lastLength);
        state.lastLength = length;
        if (delta < WIND_CLICK_MIN_DELTA) {
            return;
        }

        state.accumulatedDelta += delta;
        // A click needs enough accumulated change, and at most one click plays per game tick, even
        // when several frames cross the threshold.
        if (state.accumulatedDelta < WIND_CLICK_DISTANCE_STEP || state.lastClickTick == gameTime) {
            return;
        }

        Vec3 soundPos = start.add(end).scale(0.5);
        // Example: a smoothed speed of 0.075 gives factor 0.5, volume 0.22+0.26*0.5=0.35 and pitch
        // 0.82+0.53*0.5=1.085 before jitter.
        float speedFactor = (float) Math.min(1.0, state.smoothedSpeed / WIND_CLICK_FAST_SPEED);
        float volume = WIND_CLICK_MIN_VOLUME + (WIND_CLICK_MAX_VOLUME - WIND_CLICK_MIN_VOLUME) * speedFactor;
        // floorMod 7 minus 3 gives −3 to +3 steps of 0.018, so pitch shifts by up to ±0.054,
        // chosen from the endpoint hash and the tick.
        float jitter = (float) ((Math.floorMod(state.endpoint.hashCode() + (int) gameTime, 7) - 3) * 0.018);
        float pitch = WIND_CLICK_MIN_PITCH + (WIND_CLICK_MAX_PITCH - WIND_CLICK_MIN_PITCH) * speedFactor + jitter;
        playPreviewClick(level, soundPos, volume, pitch);

        // Only one step is consumed per click, so a large jump is spread as clicks over the
        // following ticks.
        state.accumulatedDelta = Math.max(0.0, state.accumulatedDelta - WIND_CLICK_DISTANCE_STEP);
        state.lastClickTick = gameTime;
    }

    /**
     * Honours the client ratchet-sound setting, which also silences the initial click from
     * handleItemUse.
     */
    private static void playPreviewClick(ClientLevel level, Vec3 soundPos, float volume, float pitch) {
        if (!SableKardanwelleMod.playExtensionRatchetSound()) {
            return;
        }
        level.playLocalSound(soundPos.x, soundPos.y, soundPos.z, ModSounds.CARDAN_WIND_CLICK.get(),
                SoundSource.BLOCKS, volume, pitch, false);
    }

    /**
     * Positions are made camera-relative for drawing. A valid target within range is drawn
     * cyan-green, a valid target beyond maxLength red, and free aim pale blue with lower alpha.
     */
    private static void renderPreview(RenderLevelStageEvent event, Minecraft minecraft, PreviewSegment segment) {
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        RenderType renderType = CardanConnectorRenderer.previewRenderType();
        VertexConsumer buffer = bufferSource.getBuffer(renderType);
        Vec3 cameraPos = event.getCamera().getPosition();
        Vec3 start = segment.start().subtract(cameraPos);
        Vec3 end = segment.end().subtract(cameraPos);
        PreviewColor color = segment.validTarget()
                ? segment.withinMaxLength()
                        ? new PreviewColor(120, 255, 230, 150)
                        : new PreviewColor(255, 75, 65, 165)
                : new PreviewColor(155, 215, 255, 105);

        poseStack.pushPose();
        CardanConnectorRenderer.renderPreviewShaft(
                buffer,
                poseStack,
                start,
                end,
                segment.startAxis(),
                segment.startSpinAxis(),
                segment.endAxis(),
                segment.roll(),
                LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY,
                color.red(),
                color.green(),
                color.blue(),
                color.alpha());
        poseStack.popPose();
        // Flushes only the preview render type, so the shaft is drawn within this stage.
        bufferSource.endBatch(renderType);
    }

    /**
     * Uses Create's kinetic angle for the start connector, so the preview's roll follows its
     * current spin. It returns 0 when no connector block entity is there.
     */
    private static double getPreviewRoll(ClientLevel level, BlockPos pos, Direction.Axis axis) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof CardanConnectorBlockEntity connector) {
            return KineticBlockEntityRenderer.getAngleForBe(connector, pos, axis);
        }
        return 0.0;
    }

    private static Vec3 project(Level level, Vec3 pos) {
        return SableCompanion.INSTANCE.projectOutOfSubLevel(level, pos);
    }

    /**
     * Outside any sub-level the axis is returned unchanged. Inside one, it is transformed as a
     * normal by the sub-level's logical pose.
     */
    private static Vec3 projectAxis(Level level, BlockPos pos, Vec3 axis) {
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(level, pos);
        return subLevel == null ? axis : subLevel.logicalPose().transformNormal(axis);
    }

    private static Vec3 positiveAxis(Direction.Axis axis) {
        return switch (axis) {
            case X -> new Vec3(1.0, 0.0, 0.0);
            case Y -> new Vec3(0.0, 1.0, 0.0);
            case Z -> new Vec3(0.0, 0.0, 1.0);
        };
    }

    private static boolean isHoldingCardanConnector(Minecraft minecraft) {
        return minecraft.player != null
                && (minecraft.player.getMainHandItem().is(ModItems.CARDAN_CONNECTOR.get())
                        || minecraft.player.getOffhandItem().is(ModItems.CARDAN_CONNECTOR.get()));
    }

    /**
     * The endpoint and facing are fixed at creation, and the other fields track length and speed
     * for tickPreviewClick. lastClickTick starts at Long.MIN_VALUE, so the same-tick check cannot
     * block the first click.
     */
    private static final class PreviewState {
        private final ResourceKey<Level> dimension;
        private final BlockPos endpoint;
        private final Direction facing;
        private boolean soundInitialized;
        private double lastLength;
        private double tickStartLength;
        private long lastSeenTick;
        private long lastClickTick = Long.MIN_VALUE;
        private double accumulatedDelta;
        private double smoothedSpeed;

        private PreviewState(ResourceKey<Level> dimension, BlockPos endpoint, Direction facing) {
            this.dimension = dimension;
            this.endpoint = endpoint;
            this.facing = facing;
        }
    }

    private record PreviewTarget(Vec3 end, Vec3 endAxis, boolean validTarget) {
    }

    private record PreviewSegment(Vec3 start, Vec3 end, Vec3 startAxis, Vec3 startSpinAxis, Vec3 endAxis, double roll,
            boolean validTarget, boolean withinMaxLength) {
    }

    private record PreviewColor(int red, int green, int blue, int alpha) {
    }
}
