/*
 * Server-side tests for the link. They cover rotation passing through it, a sign set by the two
 * facings, an unlinked connector holding no motion, and every way of removing a linked pair along
 * with its drops. They also cover the overlength grace count with a Sable sub-level, and saving
 * and loading with a partner that never returns. JUnit builds a new instance for each test, so
 * each gets a fresh level and a player holding two connectors. Drops are seen as "[drop]" lines
 * captured by Host.output.
 */
package dev.bene256.sablekardanwelle.content;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.bene256.sablekardanwelle.Host;
import dev.bene256.sablekardanwelle.SableKardanwelleConfig;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class KineticsTest {
    private static final BlockPos FAR = new BlockPos(6, 64, 0);
    /**
     * Counts as the correct tool for any block state, so a break made with it qualifies for drops.
     */
    private static final Item PICKAXE = new Item(new Item.Properties()) {
        @Override
        public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
            return true;
        }
    };

    private final ServerLevel level = Host.level();
    private final ServerPlayer player = Host.player(this.level, 2);

    @Test
    void rotationPassesThroughTheLink() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        Host.tick(this.level, 5);
        // After 5 ticks, the far connector and the shaft behind it both run at the driven speed,
        // 16.
        assertEquals(16.0F, pair[1].getSpeed());
        assertEquals(16.0F, speedAt(FAR));
    }

    @Test
    void theSignComesFromTheTwoFacings() {
        Host.shaft(this.level, new BlockPos(0, 64, 0), 16.0F);
        Host.shaft(this.level, new BlockPos(4, 64, 0), 0.0F);
        Host.use(this.player, new BlockPos(0, 64, 0), Direction.EAST);
        // Both clicks hit EAST faces, so the connectors at x 1 and x 5 face the same way. The
        // speed then arrives reversed, -16, while the facing pair in linkedPair keeps its sign.
        Host.use(this.player, new BlockPos(4, 64, 0), Direction.EAST);
        Host.tick(this.level, 2);
        assertEquals(-16.0F, speedAt(new BlockPos(4, 64, 0)));
    }

    @Test
    void anUnlinkedConnectorCarriesNoRotation() {
        Host.shaft(this.level, new BlockPos(0, 64, 0), 16.0F);
        Host.use(this.player, new BlockPos(0, 64, 0), Direction.EAST);
        CardanConnectorBlockEntity connector = Host.connector(this.level, 1);
        Host.tick(this.level, 3);
        // Sitting beside a driven shaft is not enough: with no link, the speed stays 0.
        assertEquals(0.0F, connector.getSpeed());
        connector.setSpeed(8.0F);
        connector.setSource(new BlockPos(0, 64, 0));
        Host.tick(this.level, 1);
        // A forced speed and source are dropped on the next tick, leaving speed 0 and no source or
        // network.
        assertEquals(0.0F, connector.getSpeed());
        assertNull(connector.source);
        assertNull(connector.network);
    }

    @Test
    void breakingOneEndRemovesBothAndDropsThePartnerWithTheRightTool() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        Host.tick(this.level, 2);
        this.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PICKAXE));
        String broken = Host.output(() -> breakBlock(this.player, pair[0].getBlockPos()));
        assertGone(pair);
        // The single printed drop is at x 1, where pair[0] was broken, even though the partner sat
        // at x 5.
        assertEquals("[drop] 1 CardanConnectorItem at 1, 64, 0", broken.strip());
        // With the link gone, the far shaft is back at rest.
        assertEquals(0.0F, speedAt(FAR));
    }

    @Test
    void noPartnerDropWithoutTheTool() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        // Without the correct tool, no drop line is printed, yet both ends are still removed.
        assertFalse(Host.output(() -> breakBlock(this.player, pair[0].getBlockPos())).contains("[drop]"));
        assertGone(pair);
    }

    @Test
    void wrenchingOneEndRemovesBothAndDropsThePartner() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        BlockPos pos = pair[1].getBlockPos();
        this.player.setShiftKeyDown(true);
        String wrenched = Host.output(() -> ((CardanConnectorBlock) pair[1].getBlockState().getBlock()).onSneakWrenched(
                pair[1].getBlockState(), new UseOnContext(this.player, InteractionHand.MAIN_HAND,
                        new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false))));
        assertGone(pair);
        // The wrenched end was at x 5, and the one drop appears there.
        assertEquals("[drop] 1 CardanConnectorItem at 5, 64, 0", wrenched.strip());
    }

    @Test
    void anyOtherRemovalTakesThePartnerWithoutDrops() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        // A plain removeBlock prints nothing at all, yet the partner is still removed.
        assertEquals("", Host.output(() -> this.level.removeBlock(pair[1].getBlockPos(), false)));
        assertGone(pair);
    }

    @Test
    void anOverlongLinkBreaksAfterTheGraceTicksAndComingBackResetsTheCount() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        Pose3d pose = new Pose3d(new Vector3d(), new Quaterniond(), new Vector3d());
        SableCompanion.INSTANCE.addSubLevel(this.level, pair[1].getBlockPos(), FAR, pose);
        Host.config(ModConfig.Type.SERVER).set("cardan_shaft.overlengthGraceTicks", 5);
        try {
            // With 5 grace ticks, the overlong link lasts 4 ticks, then one tick back in range
            // resets the count. Another 4 overlong ticks still leave it linked, and only the 5th
            // breaks it, dropping one connector at each end.
            pose.position().x = 20.0;
            Host.tick(this.level, 4);
            pose.position().x = 0.0;
            Host.tick(this.level, 1);
            pose.position().x = 20.0;
            Host.tick(this.level, 4);
            assertTrue(pair[0].isLinked());
            String broken = Host.output(() -> Host.tick(this.level, 1));
            assertGone(pair);
            assertEquals("[drop] 1 CardanConnectorItem at 1, 64, 0\n[drop] 1 CardanConnectorItem at 5, 64, 0",
                    broken.strip());
        } finally {
            Host.config(ModConfig.Type.SERVER).set("cardan_shaft.overlengthGraceTicks",
                    SableKardanwelleConfig.DEFAULT_OVERLENGTH_GRACE_TICKS);
        }
    }

    @Test
    void aLinkIsSavedAndLoadedAndAMissingPartnerUnlinksAfter40Ticks() {
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, this.player);
        // pair[0] is saved and loaded into a fresh level whose x 5 holds no partner. Its partner
        // position and sleeve anchor survive, it stays linked for 39 ticks, and it unlinks on the
        // 40th.
        CompoundTag saved = pair[0].saveWithoutMetadata(null);
        ServerLevel other = Host.level();
        // Flag 2 is Block.UPDATE_CLIENTS.
        other.setBlock(pair[0].getBlockPos(), pair[0].getBlockState(), 2);
        CardanConnectorBlockEntity loaded = Host.connector(other, 1);
        loaded.loadWithComponents(saved, null);
        assertEquals(pair[1].getBlockPos(), loaded.getPartnerPos());
        assertTrue(loaded.isSleeveAnchor());
        Host.tick(other, 39);
        assertTrue(loaded.isLinked());
        Host.tick(other, 1);
        assertFalse(loaded.isLinked());
    }

    private float speedAt(BlockPos pos) {
        return ((KineticBlockEntity) this.level.getBlockEntity(pos)).getSpeed();
    }

    private void assertGone(CardanConnectorBlockEntity[] pair) {
        assertNull(this.level.getBlockEntity(pair[0].getBlockPos()));
        assertNull(this.level.getBlockEntity(pair[1].getBlockPos()));
    }

    // What the game does when a player breaks a block.
    private void breakBlock(ServerPlayer breaker, BlockPos pos) {
        BlockState state = this.level.getBlockState(pos);
        // playerWillDestroy runs while the block is still present, and only then is it removed.
        state.getBlock().playerWillDestroy(this.level, pos, state, breaker);
        this.level.removeBlock(pos, false);
    }
}
