/*
 * Test helpers that every test class shares: building worlds, X-axis shafts, players holding
 * connectors, right clicks of the connector item on a block face, and lookups of connector block
 * entities along y 64, z 0 by x. Tests chain them roughly as level, shaft, player, use, tick,
 * connector. config hands out the mod's registered specs, so tests can change a value and restore
 * it in finally. output captures printed lines, which is how tests observe messages, sounds and
 * drops.
 */
package dev.bene256.sablekardanwelle;

import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;

import example.ShaftBlock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

// Does NeoForge's part once for all tests: the mod is constructed on a client dist and its renderers registered.
public final class Host {
    /**
     * Kept so config can read what the mod registered and tests can ask RENDERERS for a provider.
     */
    public static final ModContainer CONTAINER = new ModContainer();
    public static final EntityRenderersEvent.RegisterRenderers RENDERERS = new EntityRenderersEvent.RegisterRenderers();

    static {
        // Both static fields above initialise before this block because they come first in the
        // source, so CONTAINER is set when the mod receives it.
        FMLEnvironment.dist = Dist.CLIENT;
        EventBus modBus = new EventBus();
        new SableKardanwelleMod(modBus, CONTAINER);
        modBus.post(RENDERERS);
    }

    private Host() {
    }

    public static ModConfigSpec config(ModConfig.Type type) {
        // Tests set values on the result by dotted path, such as "cardan_shaft.maxLength".
        return (ModConfigSpec) CONTAINER.getConfig(type);
    }

    public static ServerLevel level() {
        // Every call builds a new MinecraftServer and returns its overworld; KineticsTest uses a
        // second call to get a separate level to load into.
        return new MinecraftServer().getLevel(Level.OVERWORLD);
    }

    public static ShaftBlock.Shaft shaft(Level level, BlockPos pos, float speed) {
        level.setBlock(pos, ShaftBlock.along(Direction.Axis.X), Block.UPDATE_CLIENTS);
        // The cast relies on setBlock having created the Shaft block entity at pos.
        ShaftBlock.Shaft shaft = (ShaftBlock.Shaft) level.getBlockEntity(pos);
        shaft.setSpeed(speed);
        return shaft;
    }

    public static ServerPlayer player(ServerLevel level, int connectors) {
        ServerPlayer player = new ServerPlayer(level);
        // The count is the stack size; one link uses one connector per end.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CARDAN_CONNECTOR.get(), connectors));
        return player;
    }

    public static InteractionResult use(Player player, BlockPos pos, Direction face) {
        // Always uses the connector item, whatever the player holds, unlike Start.click.
        return ModItems.CARDAN_CONNECTOR.get().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false)));
    }

    // A driven shaft at x 0 and a still one at x 6, linked by connectors at x 1 and x 5.
    public static CardanConnectorBlockEntity[] linkedPair(ServerLevel level, Player player) {
        shaft(level, new BlockPos(0, 64, 0), 16.0F);
        shaft(level, new BlockPos(6, 64, 0), 0.0F);
        use(player, new BlockPos(0, 64, 0), Direction.EAST);
        use(player, new BlockPos(6, 64, 0), Direction.WEST);
        // Each connector sits one block past the clicked face, at x 1 and x 5. Index 0 is the end
        // on the driven shaft.
        return new CardanConnectorBlockEntity[] {connector(level, 1), connector(level, 5)};
    }

    public static CardanConnectorBlockEntity connector(Level level, int x) {
        // Null when that block has no connector entity.
        return level.getBlockEntity(new BlockPos(x, 64, 0)) instanceof CardanConnectorBlockEntity connector ? connector
                : null;
    }

    public static void tick(Level level, int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
        }
    }

    // What the stand-in host printed for a person (messages, sounds, drops) while the action ran.
    public static String output(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The capture stream auto-flushes, and finally restores the real System.out even if the
        // action throws.
        System.setOut(new PrintStream(printed, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }
}
