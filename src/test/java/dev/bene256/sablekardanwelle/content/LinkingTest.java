/*
 * Checks how the cardan connector item links two shaft ends, driving block uses through the test
 * Host: a first use on a shaft face places a pending connector beside it, and a second use on
 * another shaft face places the partner and pairs the two. Each test asserts on the text captured
 * by Host.output, the main-hand item count and the connectors that Host.connector finds.
 */
package dev.bene256.sablekardanwelle.content;

import static org.junit.jupiter.api.Assertions.*;

import com.simibubi.create.content.kinetics.base.IRotate;

import dev.bene256.sablekardanwelle.Host;
import dev.bene256.sablekardanwelle.ModBlocks;
import dev.simulated_team.simulated.util.extra_kinetics.ExtraKinetics;

import example.ShaftBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LinkingTest {
    /**
     * Six blocks apart on the x axis, so the connectors beside their facing sides land at x 1 and
     * x 5.
     */
    private static final BlockPos DRIVEN = new BlockPos(0, 64, 0);
    private static final BlockPos FAR = new BlockPos(6, 64, 0);

    private final ServerLevel level = Host.level();
    /**
     * JUnit rebuilds these for each test; the counts asserted below show this player starts
     * holding two connector items.
     */
    private final ServerPlayer player = Host.player(this.level, 2);

    @Test
    void linksTwoShaftEndsAndTakesBothItems() {
        Host.shaft(this.level, DRIVEN, 0.0F);
        Host.shaft(this.level, FAR, 0.0F);
        assertTrue(Host.output(() -> Host.use(this.player, DRIVEN, Direction.EAST)).contains("Link started"));
        assertEquals(1, this.player.getMainHandItem().getCount());
        // Finishing the link spends the second item and plays the connect sound, which shows up in
        // the captured output.
        String finished = Host.output(() -> Host.use(this.player, FAR, Direction.WEST));
        assertTrue(finished.contains("[sound] sable_kardanwelle:cardan_connect") && finished.contains("Link finished"));
        assertEquals(0, this.player.getMainHandItem().getCount());
        CardanConnectorBlockEntity first = Host.connector(this.level, 1);
        CardanConnectorBlockEntity second = Host.connector(this.level, 5);
        assertEquals(second.getBlockPos(), first.getPartnerPos());
        assertEquals(first.getBlockPos(), second.getPartnerPos());
        assertEquals(Direction.WEST, first.getBlockState().getValue(CardanConnectorBlock.FACING));
    }

    @Test
    void anExistingConnectorIsUsedInsteadOfPlacingOne() {
        Host.shaft(this.level, FAR, 0.0F);
        // A connector already stands at x 1, so starting from it costs nothing and only the far
        // end takes an item.
        BlockPos existing = new BlockPos(1, 64, 0);
        this.level.setBlock(existing, ModBlocks.CARDAN_CONNECTOR.get().defaultBlockState()
                .setValue(CardanConnectorBlock.FACING, Direction.WEST), Block.UPDATE_CLIENTS);
        Host.use(this.player, existing, Direction.UP);
        assertEquals(2, this.player.getMainHandItem().getCount());
        Host.use(this.player, FAR, Direction.WEST);
        assertEquals(1, this.player.getMainHandItem().getCount());
        assertTrue(Host.connector(this.level, 1).isLinked());
    }

    @Test
    void creativeTakesNoItems() {
        // This player has a single item, which a survival player is refused with; in creative the
        // link goes through and takes none.
        ServerPlayer creative = Host.player(this.level, 1);
        creative.getAbilities().instabuild = true;
        Host.shaft(this.level, DRIVEN, 0.0F);
        Host.shaft(this.level, FAR, 0.0F);
        Host.use(creative, DRIVEN, Direction.EAST);
        Host.use(creative, FAR, Direction.WEST);
        assertEquals(1, creative.getMainHandItem().getCount());
        assertTrue(Host.connector(this.level, 5).isLinked());
    }

    @Test
    void survivalNeedsAPairAndSneakingCancels() {
        Host.shaft(this.level, DRIVEN, 0.0F);
        ServerPlayer single = Host.player(this.level, 1);
        // With one item the first use is already refused, and nothing is placed.
        assertTrue(Host.output(() -> Host.use(single, DRIVEN, Direction.EAST)).contains("A link needs two connectors"));
        assertNull(Host.connector(this.level, 1));

        Host.use(this.player, DRIVEN, Direction.EAST);
        assertNotNull(Host.connector(this.level, 1));
        // Sneak-using the shaft with a link pending removes the pending connector and refunds its
        // item, so the count is back to two.
        this.player.setShiftKeyDown(true);
        assertTrue(Host.output(() -> Host.use(this.player, DRIVEN, Direction.EAST)).contains("Link cancelled"));
        assertNull(Host.connector(this.level, 1));
        assertEquals(2, this.player.getMainHandItem().getCount());
    }

    @Test
    void refusalsRemoveThePendingConnectorAndGiveItBack() {
        Host.shaft(this.level, DRIVEN, 0.0F);
        ServerLevel nether = this.level.getServer().getLevel(Level.NETHER);
        Host.shaft(nether, FAR, 0.0F);
        BlockHitResult inNether = new BlockHitResult(Vec3.atCenterOf(FAR), Direction.WEST, FAR, false);
        // These second clicks must fail: the pending connector itself, the empty cell at x 3, and
        // the far shaft in the Nether.
        Runnable[] secondClicks = {
            () -> Host.use(this.player, new BlockPos(1, 64, 0), Direction.UP),
            () -> Host.use(this.player, new BlockPos(3, 64, 0), Direction.UP),
            () -> ((CardanConnectorItem) this.player.getMainHandItem().getItem()).useOn(new UseOnContext(nether,
                    this.player, InteractionHand.MAIN_HAND, this.player.getMainHandItem(), inNether) {
            })
        };
        String[] messages = {"cannot link to itself", "The link failed", "same dimension"};
        // Each pass starts a new link from the driven shaft; every refusal has to remove the
        // pending connector and refund the item for the next pass to start from two.
        for (int i = 0; i < secondClicks.length; i++) {
            Host.use(this.player, DRIVEN, Direction.EAST);
            String refused = Host.output(secondClicks[i]);
            assertTrue(refused.contains(messages[i]), refused);
            assertNull(Host.connector(this.level, 1), messages[i]);
            assertEquals(2, this.player.getMainHandItem().getCount(), messages[i]);
        }
        assertNull(nether.getBlockEntity(new BlockPos(5, 64, 0)));
    }

    @Test
    void aBusyOrMissingFirstConnectorLeavesTheOthersAlone() {
        ServerPlayer player = Host.player(this.level, 4);
        CardanConnectorBlockEntity[] pair = Host.linkedPair(this.level, player);
        Host.shaft(this.level, new BlockPos(10, 64, 0), 0.0F);
        // The first click is on an already linked connector; the next click is refused, puts
        // nothing at x 9 and leaves the pair unchanged.
        Host.use(player, pair[0].getBlockPos(), Direction.UP);
        String busy = Host.output(() -> Host.use(player, new BlockPos(10, 64, 0), Direction.WEST));
        assertTrue(busy.contains("already linked"), busy);
        assertNull(Host.connector(this.level, 9));
        assertEquals(pair[1].getBlockPos(), pair[0].getPartnerPos());

        // Starts a new link with a pending connector at x 9, removes it, then tries to finish on
        // the same shaft's east face.
        Host.use(player, new BlockPos(10, 64, 0), Direction.WEST);
        this.level.removeBlock(new BlockPos(9, 64, 0), false);
        String missing = Host.output(() -> Host.use(player, new BlockPos(10, 64, 0), Direction.EAST));
        assertTrue(missing.contains("first connector is gone"), missing);
        assertNull(Host.connector(this.level, 11));
    }

    @Test
    void simulatedExtraKineticsBlocksAreLinkTargets() {
        // This block implements only Simulated's extra-kinetics interface, not IRotate, yet it
        // still counts as a shaft end.
        Block extra = new ExtraKineticsBlock();
        this.level.setBlock(DRIVEN, extra.defaultBlockState().setValue(ShaftBlock.AXIS, Direction.Axis.X),
                Block.UPDATE_CLIENTS);
        assertTrue(Host.output(() -> Host.use(this.player, DRIVEN, Direction.EAST)).contains("Link started"));
        assertNotNull(Host.connector(this.level, 1));
    }

    /**
     * Hands the link code the example shaft's rotation configuration through the extra-kinetics
     * hook.
     */
    private static final class ExtraKineticsBlock extends Block implements ExtraKinetics.ExtraKineticsBlock {
        private ExtraKineticsBlock() {
            super(BlockBehaviour.Properties.of());
        }

        @Override
        public IRotate getExtraKineticsRotationConfiguration() {
            return ShaftBlock.SHAFT;
        }
    }
}
