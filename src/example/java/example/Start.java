// The start: NeoForge's and one player's part, linking a driven Create shaft to a second one.
package example;

import dev.bene256.sablekardanwelle.ModItems;
import dev.bene256.sablekardanwelle.SableKardanwelleMod;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        // The dist is set before the mod is constructed, and the renderer event is posted on the
        // same bus, so whatever the mod registers on it for the client gets set up.
        FMLEnvironment.dist = Dist.CLIENT;
        EventBus modBus = new EventBus();
        new SableKardanwelleMod(modBus, new ModContainer());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());

        // Two X-axis shafts six blocks apart at y 64; only the one at x 0 is given a speed (32),
        // so any speed at x 6 has to come through the link.
        ServerLevel level = new MinecraftServer().getLevel(Level.OVERWORLD);
        BlockPos driven = new BlockPos(0, 64, 0);
        BlockPos far = new BlockPos(6, 64, 0);
        level.setBlock(driven, ShaftBlock.along(Direction.Axis.X), Block.UPDATE_CLIENTS);
        level.setBlock(far, ShaftBlock.along(Direction.Axis.X), Block.UPDATE_CLIENTS);
        ((ShaftBlock.Shaft) level.getBlockEntity(driven)).setSpeed(32.0F);

        // Two connectors in hand, one for each end of the link.
        ServerPlayer player = new ServerPlayer(level);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CARDAN_CONNECTOR.get(), 2));
        // The clicks hit the faces that point at each other, EAST of x 0 and then WEST of x 6;
        // Host.linkedPair does the same and finds the connectors at x 1 and x 5.
        click(player, driven, Direction.EAST);
        click(player, far, Direction.WEST);
        // Twenty ticks give the link time to carry rotation before the far shaft's speed is
        // printed next to the driven one.
        for (int i = 0; i < 20; i++) {
            level.tick();
        }
        System.out.println("far shaft speed: " + ((ShaftBlock.Shaft) level.getBlockEntity(far)).getSpeed()
                + " (driven: " + ((ShaftBlock.Shaft) level.getBlockEntity(driven)).getSpeed() + ")");
    }

    private static void click(ServerPlayer player, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        // Whatever item is in the main hand gets useOn with a hit at the block centre on the given
        // face.
        player.getMainHandItem().getItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }
}
