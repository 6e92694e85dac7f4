/*
 * Mod entry point. Its constructor registers the server and client config specs and attaches each
 * deferred register to the mod event bus. On the physical client it also hands that bus to client
 * setup. The static methods forward to SableKardanwelleConfig, so other code can read settings
 * through the mod class.
 */
package dev.bene256.sablekardanwelle;

import com.mojang.logging.LogUtils;

import dev.bene256.sablekardanwelle.client.SableKardanwelleClient;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod(SableKardanwelleMod.MOD_ID)
public final class SableKardanwelleMod {
    public static final String MOD_ID = "sable_kardanwelle";
    public static final Logger LOGGER = LogUtils.getLogger();

    public SableKardanwelleMod(IEventBus modBus, ModContainer modContainer) {
        // Configs are registered first, so the spec values can be loaded before any getter below
        // is called.
        modContainer.registerConfig(ModConfig.Type.SERVER, SableKardanwelleConfig.SERVER_SPEC);
        modContainer.registerConfig(ModConfig.Type.CLIENT, SableKardanwelleConfig.CLIENT_SPEC);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModBlockEntities.BLOCK_ENTITY_TYPES.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModCreativeTabs.CREATIVE_MODE_TABS.register(modBus);

        // The client class is only referenced on the client distribution, which keeps client-side
        // setup out of dedicated servers.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            SableKardanwelleClient.register(modBus);
        }
    }

    public static double maxCardanShaftLength() {
        return SableKardanwelleConfig.maxCardanShaftLength();
    }

    public static int overlengthGraceTicks() {
        return SableKardanwelleConfig.overlengthGraceTicks();
    }

    public static boolean playExtensionRatchetSound() {
        return SableKardanwelleConfig.playExtensionRatchetSound();
    }
}
