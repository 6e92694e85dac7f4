/*
 * Tests mod startup and the server length limit. The first test checks the sound ids, that the
 * block's item is the connector item, that the creative tab holds exactly that one item, and that
 * the registered provider builds a CardanConnectorRenderer. The second lowers
 * cardan_shaft.maxLength to 3 and links two shafts six apart. It expects a refusal message naming
 * the limit, no connector at x 1 or x 5, and both items still in hand. The default is restored in
 * finally, because the config lives in Host.CONTAINER and is shared by every test.
 */
package dev.bene256.sablekardanwelle;

import static org.junit.jupiter.api.Assertions.*;

import dev.bene256.sablekardanwelle.client.CardanConnectorRenderer;

import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startRegistersContentConfigsAndRenderer() {
        assertEquals("sable_kardanwelle:cardan_connect", ModSounds.CARDAN_CONNECT.get().getLocation().toString());
        assertEquals("sable_kardanwelle:cardan_wind_click", ModSounds.CARDAN_WIND_CLICK.get().getLocation().toString());
        assertEquals(ModItems.CARDAN_CONNECTOR.get(), ModBlocks.CARDAN_CONNECTOR.get().asItem());
        List<ItemStack> tab = ModCreativeTabs.CREATE_CARDAN_SHAFTS.get().getDisplayItems();
        // Exactly one entry: the tab shows the connector item and nothing else.
        assertEquals(1, tab.size());
        assertTrue(tab.get(0).is(ModItems.CARDAN_CONNECTOR.get()));
        BlockEntityRendererProvider<?> provider = Host.RENDERERS.getProvider(ModBlockEntities.CARDAN_CONNECTOR.get());
        // The provider is asked with a fresh Context and must build this renderer.
        assertInstanceOf(CardanConnectorRenderer.class, provider.create(new BlockEntityRendererProvider.Context()));
    }

    @Test
    void serverConfigSetsTheMaximumLengthBeyondWhichALinkIsRefused() {
        ServerLevel level = Host.level();
        ServerPlayer player = Host.player(level, 2);
        Host.shaft(level, new BlockPos(0, 64, 0), 0.0F);
        Host.shaft(level, new BlockPos(6, 64, 0), 0.0F);
        // The ends are six blocks apart, so a limit of 3.0 has to refuse the link.
        Host.config(ModConfig.Type.SERVER).set("cardan_shaft.maxLength", 3.0);
        try {
            Host.use(player, new BlockPos(0, 64, 0), Direction.EAST);
            // Only the second click's output is captured, and it must quote the limit as 3.0.
            String refused = Host.output(() -> Host.use(player, new BlockPos(6, 64, 0), Direction.WEST));
            assertTrue(refused.contains("Too far apart: at most 3.0 blocks"), refused);
            assertNull(Host.connector(level, 1));
            assertNull(Host.connector(level, 5));
            // The count is still 2, so the refused link used up no connector.
            assertEquals(2, player.getMainHandItem().getCount());
        } finally {
            Host.config(ModConfig.Type.SERVER).set("cardan_shaft.maxLength", SableKardanwelleConfig.DEFAULT_MAX_CARDAN_SHAFT_LENGTH);
        }
    }
}
