/*
 * Draws a cardan connector as a spinning square box along its facing axis and, when this end
 * should draw the link, a telescoping shaft of two boxes out to its partner. The same helpers draw
 * the placement preview, using the translucent render type and caller-given colours. render takes
 * the spin angle from Create's kinetic renderer and puts the partner into this block's local space
 * through Sable. All geometry ends in renderBox, which builds four side quads and two end caps.
 * Each quad's four vertices carry colour, uv, overlay, light and normal from one Style.
 */
package dev.bene256.sablekardanwelle.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import dev.bene256.sablekardanwelle.SableKardanwelleMod;
import dev.bene256.sablekardanwelle.content.CardanConnectorBlock;
import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CardanConnectorRenderer implements BlockEntityRenderer<CardanConnectorBlockEntity> {
    /**
     * Both render types sample this texture, and every quad maps its full 0..1 range.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(SableKardanwelleMod.MOD_ID,
            "textures/block/cardan_connector.png");
    private static final RenderType SOLID_RENDER_TYPE = RenderType.entityCutoutNoCull(TEXTURE);
    /**
     * Translucent, so the alpha a preview passes in Style (for example 150) actually shows.
     */
    private static final RenderType PREVIEW_RENDER_TYPE = RenderType.entityTranslucent(TEXTURE);
    // The connector matches the block's hitbox: full length along its axis, radius 0.25.
    private static final double CONNECTOR_HALF_LENGTH = 0.5;
    private static final double CONNECTOR_RADIUS = 0.25;
    /**
     * The sleeve is wider than the rod (0.15 against 0.09), so the rod looks as if it slides
     * inside it.
     */
    private static final double SLEEVE_RADIUS = 0.15;
    private static final double ROD_RADIUS = 0.09;
    // Share of the span that the sleeve and the rod each cover, so they overlap like a telescoping shaft.
    private static final double PART_SHARE = 0.6;

    public CardanConnectorRenderer(BlockEntityRendererProvider.Context context) {
    }

    /**
     * Preview code and ClientTest fetch the preview buffer by this exact type.
     */
    public static RenderType previewRenderType() {
        return PREVIEW_RENDER_TYPE;
    }

    @Override
    public void render(CardanConnectorBlockEntity connector, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        Level level = connector.getLevel();
        BlockPos pos = connector.getBlockPos();
        Direction facing = connector.getBlockState().getValue(CardanConnectorBlock.FACING);
        // The angle is about the facing axis and is used as the roll of every box drawn for this
        // connector.
        double roll = KineticBlockEntityRenderer.getAngleForBe(connector, pos, facing.getAxis());
        VertexConsumer buffer = bufferSource.getBuffer(SOLID_RENDER_TYPE);
        PoseStack.Pose pose = poseStack.last();
        // Opaque white: 255 for each channel, with the light and overlay the caller passed in.
        Style style = new Style(packedLight, packedOverlay, 255, 255, 255, 255);
        // Coordinates here are local to the block, so the centre is 0.5 on each axis; for a
        // connector at x 1, its box spans local x 0 to 1.
        Vec3 start = new Vec3(0.5, 0.5, 0.5);
        Vec3 axis = Vec3.atLowerCornerOf(facing.getNormal());
        // spinAxis always points in the positive direction of the axis. For a WEST facing, axis is
        // (-1,0,0) and spinAxis is (1,0,0), so renderConnector sees a negative dot product and
        // uses -roll. Connectors on either facing of the same axis therefore turn the same way.
        Vec3 spinAxis = facing.getAxisDirection() == Direction.AxisDirection.POSITIVE ? axis : axis.scale(-1.0);
        renderConnector(buffer, pose, start, axis, spinAxis, roll, style);

        BlockPos partnerPos = connector.getPartnerPos();
        // Only one end of a pair passes this check; the other draws just its own box (24 vertices
        // in ClientTest).
        if (!connector.shouldRenderConnection() || partnerPos == null) {
            return;
        }

        // The partner is placed in the world through Sable, then brought into this connector's block space.
        Vec3 partnerCentre = SableCompanion.INSTANCE.projectOutOfSubLevel(level, Vec3.atCenterOf(partnerPos));
        SubLevelAccess subLevel = SableCompanion.INSTANCE.getContaining(level, pos);
        if (subLevel != null) {
            // Inside a sub-level, the world-space partner centre is moved into that sub-level's
            // frame by the inverse of its logical pose. ClientTest shifts the partner's sub-level
            // by z 3 and expects the shaft end at z 3.5.
            partnerCentre = subLevel.logicalPose().transformPositionInverse(partnerCentre);
        }
        // Subtracting the block corner gives a local end point: a partner at x 5 seen from x 1
        // ends at (4.5, 0.5, 0.5).
        renderShaft(buffer, pose, start, partnerCentre.subtract(Vec3.atLowerCornerOf(pos)), roll,
                connector.isSleeveAnchor(), style);
    }

    /**
     * The end connector uses endAxis as its own spin axis, so its roll is never flipped. The shaft
     * always puts its sleeve at start.
     */
    public static void renderPreviewShaft(VertexConsumer buffer, PoseStack poseStack, Vec3 start, Vec3 end,
            Vec3 startAxis, Vec3 startSpinAxis, Vec3 endAxis, double roll, int light, int overlay, int red, int green,
            int blue, int alpha) {
        PoseStack.Pose pose = poseStack.last();
        Style style = new Style(light, overlay, red, green, blue, alpha);
        renderConnector(buffer, pose, start, startAxis, startSpinAxis, roll, style);
        renderConnector(buffer, pose, end, endAxis, endAxis, roll, style);
        renderShaft(buffer, pose, start, end, roll, true, style);
    }

    private static void renderConnector(VertexConsumer buffer, PoseStack.Pose pose, Vec3 centre, Vec3 axis,
            Vec3 spinAxis, double roll, Style style) {
        // A half length of 0.5 gives a box one block long centred on centre, for example local x 0
        // to 1 for centre 0.5 along x.
        Vec3 half = axis.normalize().scale(CONNECTOR_HALF_LENGTH);
        double spin = axis.dot(spinAxis) < 0.0 ? -roll : roll;
        renderBox(buffer, pose, centre.subtract(half), centre.add(half), CONNECTOR_RADIUS, spin, style);
    }

    // The wider sleeve starts at its anchor end, the thinner rod at the other end.
    private static void renderShaft(VertexConsumer buffer, PoseStack.Pose pose, Vec3 start, Vec3 end, double roll,
            boolean sleeveAtStart, Style style) {
        Vec3 sleeveEnd = sleeveAtStart ? start : end;
        Vec3 rodEnd = sleeveAtStart ? end : start;
        Vec3 span = rodEnd.subtract(sleeveEnd);
        // For start 0.5 and end 4.5 along x, the span is 4: the sleeve runs 0.5 to 2.9, and the
        // rod runs back from 4.5 to 2.1 with the opposite roll.
        renderBox(buffer, pose, sleeveEnd, sleeveEnd.add(span.scale(PART_SHARE)), SLEEVE_RADIUS, roll, style);
        renderBox(buffer, pose, rodEnd, rodEnd.subtract(span.scale(PART_SHARE)), ROD_RADIUS, -roll, style);
    }

    private static void renderBox(VertexConsumer buffer, PoseStack.Pose pose, Vec3 from, Vec3 to, double radius,
            double roll, Style style) {
        Vec3 direction = to.subtract(from).normalize();
        // World up is the reference unless the direction is nearly vertical (|y| at least 0.9);
        // then x is used, so the cross product never shrinks toward zero.
        Vec3 reference = Math.abs(direction.y) < 0.9 ? new Vec3(0.0, 1.0, 0.0) : new Vec3(1.0, 0.0, 0.0);
        Vec3 side = direction.cross(reference).normalize();
        // side and up are perpendicular to the direction and to each other, forming the frame of
        // the cross-section.
        Vec3 up = direction.cross(side);
        Vec3 u = side.scale(Math.cos(roll)).add(up.scale(Math.sin(roll))).scale(radius);
        // u and v are side and up turned by roll and scaled to the radius; at roll 0 they are just
        // side·r and up·r.
        Vec3 v = up.scale(Math.cos(roll)).subtract(side.scale(Math.sin(roll))).scale(radius);
        // The four corners go around the axis in order, making a square with half-side radius, so
        // the box is 2·radius wide.
        Vec3[] corners = {u.add(v), v.subtract(u), u.add(v).scale(-1.0), u.subtract(v)};

        for (int i = 0; i < corners.length; i++) {
            Vec3 first = corners[i];
            Vec3 second = corners[(i + 1) % corners.length];
            // Each side quad joins two neighbouring corners at both ends, and the bisector of
            // those corners is its outward normal.
            renderQuad(buffer, pose, from.add(first), from.add(second), to.add(second), to.add(first),
                    first.add(second).normalize(), style);
        }
        // The start cap lists the corners in reverse with normal -direction, and the end cap lists
        // them forward with +direction, so both face outward. One box is 6 quads, or 24 vertices.
        renderQuad(buffer, pose, from.add(corners[3]), from.add(corners[2]), from.add(corners[1]),
                from.add(corners[0]), direction.scale(-1.0), style);
        renderQuad(buffer, pose, to.add(corners[0]), to.add(corners[1]), to.add(corners[2]), to.add(corners[3]),
                direction, style);
    }

    private static void renderQuad(VertexConsumer buffer, PoseStack.Pose pose, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
            Vec3 normal, Style style) {
        // The uv corners run (0,0), (1,0), (1,1), (0,1), so each face shows the whole texture.
        vertex(buffer, pose, a, 0.0f, 0.0f, normal, style);
        vertex(buffer, pose, b, 1.0f, 0.0f, normal, style);
        vertex(buffer, pose, c, 1.0f, 1.0f, normal, style);
        vertex(buffer, pose, d, 0.0f, 1.0f, normal, style);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose pose, Vec3 position, float u, float v,
            Vec3 normal, Style style) {
        // Positions are narrowed to float, and pose applies the renderer's current transform to
        // both position and normal.
        buffer.addVertex(pose, (float) position.x, (float) position.y, (float) position.z)
                .setColor(style.red(), style.green(), style.blue(), style.alpha())
                .setUv(u, v)
                .setOverlay(style.overlay())
                .setLight(style.light())
                .setNormal(pose, (float) normal.x, (float) normal.y, (float) normal.z);
    }

    private record Style(int light, int overlay, int red, int green, int blue, int alpha) {
    }
}
