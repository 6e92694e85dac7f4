/*
 * Client-side tests for the connector. Before each test, shafts stand at FIRST, TARGET and
 * TOO_FAR, any pending preview is cancelled, and the client gets this level plus a local player
 * holding two connectors. A first click at FIRST's EAST face then starts the preview. The preview
 * buffer's vertex list is cleared, so each test sees only what it draws. render aims the crosshair
 * at a target's WEST face, or at nothing, and posts the level render event. Other tests cover
 * linked-pair drawing through Sable sub-levels and the mixin that draws diagram connectors. A
 * vertex array holds x at 0, z at 2 and RGBA at 3 to 6.
 */
package dev.bene256.sablekardanwelle.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.bene256.sablekardanwelle.Host;
import dev.bene256.sablekardanwelle.ModBlockEntities;
import dev.bene256.sablekardanwelle.ModItems;
import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;
import dev.bene256.sablekardanwelle.mixin.VanillaSubLevelRenderDispatcherMixin;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import dev.ryanhcode.sable.sublevel.plot.PlotChunkHolder;
import dev.ryanhcode.sable.sublevel.render.dispatcher.SubLevelRenderDispatcher;
import dev.ryanhcode.sable.sublevel.render.vanilla.VanillaChunkedSubLevelRenderData;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.chunk.SectionRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientTest {
    private static final BlockPos FIRST = new BlockPos(0, 64, 0);
    private static final BlockPos TARGET = new BlockPos(6, 64, 0);
    /**
     * TOO_FAR at x 30 is far enough for the preview to mark the link as too long, while TARGET at
     * x 6 gives the same span as Host.linkedPair.
     */
    private static final BlockPos TOO_FAR = new BlockPos(30, 64, 0);

    private final Minecraft minecraft = Minecraft.getInstance();
    private final ClientLevel level = new ClientLevel(Level.OVERWORLD);
    /**
     * This is the preview buffer's own list; it is cleared rather than replaced so the renderer
     * keeps writing into it.
     */
    private List<float[]> vertices;

    @BeforeEach
    void startPreview() {
        for (BlockPos pos : new BlockPos[] {FIRST, TARGET, TOO_FAR}) {
            Host.shaft(this.level, pos, 0.0F);
        }
        // The preview state is static, so a preview left over from an earlier test is cancelled
        // first.
        CardanPreviewClient.cancelPending();
        this.minecraft.level = this.level;
        this.minecraft.player = new LocalPlayer(this.level);
        this.minecraft.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CARDAN_CONNECTOR.get(), 2));
        Host.use(this.minecraft.player, FIRST, Direction.EAST);
        this.vertices = this.minecraft.renderBuffers().bufferSource()
                .getBuffer(CardanConnectorRenderer.previewRenderType()).vertices;
        this.vertices.clear();
    }

    @Test
    void previewDrawsFromTheFirstEndToTheTarget() {
        render(TARGET);
        // Min x 1 and max x 6 fit one-block connector boxes centred at x 1.5 and x 5.5, the blocks
        // beside FIRST and TARGET.
        assertEquals(1.0, this.vertices.stream().mapToDouble(vertex -> vertex[0]).min().orElseThrow(), 1.0E-4);
        assertEquals(6.0, this.vertices.stream().mapToDouble(vertex -> vertex[0]).max().orElseThrow(), 1.0E-4);
        // Every vertex has to carry the valid-link colour.
        assertColour(120, 255, 230, 150);
    }

    @Test
    void previewColoursATooLongLinkAndNoTarget() {
        render(TOO_FAR);
        assertColour(255, 75, 65, 165);
        // The list is cleared so the no-target check sees only the second pass.
        this.vertices.clear();
        render(null);
        assertColour(155, 215, 255, 105);
    }

    @Test
    void ratchetClicksAsTheLengthChangesUnlessTheClientConfigSilencesIt() {
        render(TARGET);
        // Moving the target from x 6 to x 30 changes the length, so the click sound is printed.
        assertTrue(Host.output(() -> render(TOO_FAR)).contains("[sound] sable_kardanwelle:cardan_wind_click"));
        Host.config(ModConfig.Type.CLIENT).set("sounds.playExtensionRatchetSound", false);
        try {
            this.level.tick();
            // With the sound off, changing the length back to TARGET prints no click.
            assertFalse(Host.output(() -> render(TARGET)).contains("cardan_wind_click"));
        } finally {
            Host.config(ModConfig.Type.CLIENT).set("sounds.playExtensionRatchetSound", true);
        }
    }

    @Test
    void previewEndsOnTheSecondClickOrAChangeOfDimension() {
        // The second click completes the link, so the next render draws no preview at all.
        Host.use(this.minecraft.player, TARGET, Direction.WEST);
        render(TARGET);
        assertTrue(this.vertices.isEmpty());

        Host.use(this.minecraft.player, FIRST, Direction.EAST);
        this.minecraft.level = new ClientLevel(Level.NETHER);
        // A click restarts the preview, then a client tick runs with the Nether as the client
        // level. The level is switched back before rendering, which shows the preview stays ended.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        this.minecraft.level = this.level;
        render(TARGET);
        assertTrue(this.vertices.isEmpty());
    }

    @Test
    void linkedConnectorsDrawTheShaftFromTheCanonicalEndToWhereverThePartnerIs() {
        CardanConnectorBlockEntity[] pair = linkedPair();
        List<float[]> canonical = renderConnector(pair[0]);
        assertEquals(0.0, canonical.stream().mapToDouble(vertex -> vertex[0]).min().orElseThrow(), 1.0E-4);
        // pair[0] at x 1 draws its own box from local x 0 and a shaft to the partner centre, 5.5 -
        // 1 = 4.5.
        assertEquals(4.5, canonical.stream().mapToDouble(vertex -> vertex[0]).max().orElseThrow(), 1.0E-4);
        List<float[]> other = renderConnector(pair[1]);
        // 24 vertices are one box (6 quads of 4), so the other end draws only its own connector,
        // reaching local x 1.
        assertEquals(24, other.size());
        assertEquals(1.0, other.stream().mapToDouble(vertex -> vertex[0]).max().orElseThrow(), 1.0E-4);

        // Moving pair[1] into a sub-level offset by z 3 must shift the shaft's far end to x 4.5, z
        // 0.5 + 3 = 3.5.
        SableCompanion.INSTANCE.addSubLevel(pair[1].getLevel(), pair[1].getBlockPos(), pair[1].getBlockPos(),
                new Pose3d(new Vector3d(0.0, 0.0, 3.0), new Quaterniond(), new Vector3d()));
        assertTrue(renderConnector(pair[0]).stream()
                .anyMatch(vertex -> Math.abs(vertex[0] - 4.5) < 0.1 && Math.abs(vertex[2] - 3.5) < 0.1));
    }

    @Test
    void diagramRenderingDrawsEachCardanConnectorOnce() throws ReflectiveOperationException {
        CardanConnectorBlockEntity[] pair = linkedPair();
        BlockEntity shaft = pair[0].getLevel().getBlockEntity(FIRST);
        Pose3d pose = new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d());
        ClientSubLevel subLevel = new ClientSubLevel(pose,
                new VanillaChunkedSubLevelRenderData(pose, List.of(new SectionRenderDispatcher.RenderSection(
                        new SectionRenderDispatcher.CompiledSection(List.of(pair[0], shaft))))),
                new LevelPlot(List.of(new PlotChunkHolder(new LevelChunk(Map.of(
                        pair[0].getBlockPos(), pair[0], pair[1].getBlockPos(), pair[1]))))));
        List<BlockEntity> rendered = new ArrayList<>();
        SubLevelRenderDispatcher.BlockEntityRenderer renderer = new SubLevelRenderDispatcher.BlockEntityRenderer() {
            @Override
            public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
                return new BlockEntityRenderDispatcher();
            }

            @Override
            public void renderSingleBE(BlockEntity blockEntity, PoseStack poseStack, float partialTicks, double x,
                    double y, double z) {
                rendered.add(blockEntity);
            }
        };
        // The injected method is reached by reflection under its prefixed name, with a null
        // CallbackInfo.
        Method injected = VanillaSubLevelRenderDispatcherMixin.class.getDeclaredMethod(
                "sableKardanwelle$renderDiagramCardanConnectors", Iterable.class,
                SubLevelRenderDispatcher.BlockEntityRenderer.class, double.class, double.class, double.class,
                float.class, CallbackInfo.class);
        injected.setAccessible(true);
        // An anonymous subclass provides an instance to invoke the method on.
        VanillaSubLevelRenderDispatcherMixin mixin = new VanillaSubLevelRenderDispatcherMixin() {
        };

        injected.invoke(mixin, List.of(subLevel), renderer, 0.0, 0.0, 0.0, 0.0f, null);
        // Outside a manual render, nothing is passed to the renderer.
        assertTrue(rendered.isEmpty());

        CardanDiagramRenderContext.pushManualRender();
        try {
            injected.invoke(mixin, List.of(subLevel), renderer, 0.0, 0.0, 0.0, 0.0f, null);
        } finally {
            CardanDiagramRenderContext.popManualRender();
        }
        assertEquals(2, rendered.size());
        // Inside one, each connector is rendered exactly once, and the plain shaft is not.
        assertEquals(Set.of(pair[0], pair[1]), Set.copyOf(rendered));
    }

    private void render(BlockPos target) {
        this.minecraft.hitResult = target == null ? null
                : new BlockHitResult(Vec3.atCenterOf(target), Direction.WEST, target, false);
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                new PoseStack(), new Camera(new Vec3(0.0, 0.0, 0.0), new Vector3f(1.0f, 0.0f, 0.0f))));
    }

    private void assertColour(int red, int green, int blue, int alpha) {
        assertFalse(this.vertices.isEmpty());
        for (float[] vertex : this.vertices) {
            // Indices 3 to 6 hold red, green, blue and alpha as floats.
            assertEquals(List.of((float) red, (float) green, (float) blue, (float) alpha),
                    List.of(vertex[3], vertex[4], vertex[5], vertex[6]));
        }
    }

    private static CardanConnectorBlockEntity[] linkedPair() {
        ServerLevel server = Host.level();
        // A fresh server level, with a player holding two connectors.
        return Host.linkedPair(server, Host.player(server, 2));
    }

    @SuppressWarnings("unchecked")
    private static List<float[]> renderConnector(CardanConnectorBlockEntity connector) {
        // The provider the mod registered, cast from its wildcard type.
        BlockEntityRenderer<CardanConnectorBlockEntity> renderer = ((BlockEntityRendererProvider<CardanConnectorBlockEntity>)
                Host.RENDERERS.getProvider(ModBlockEntities.CARDAN_CONNECTOR.get()))
                .create(new BlockEntityRendererProvider.Context());
        BufferBuilder buffer = new BufferBuilder();
        // Every render type maps to the same buffer, so the connector and shaft vertices are
        // collected together, at partial tick 0 with light and overlay 0.
        renderer.render(connector, 0.0f, new PoseStack(), renderType -> buffer, 0, 0);
        return buffer.vertices;
    }
}
