/*
 * Hooks client-only setup into two buses. The mod bus gets a listener that registers the cardan
 * connector's block entity renderer. The game event bus forwards every client tick and every
 * render-level-stage event to the preview client.
 */
package dev.bene256.sablekardanwelle.client;

import dev.bene256.sablekardanwelle.ModBlockEntities;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class SableKardanwelleClient {
    private SableKardanwelleClient() {
    }

    public static void register(IEventBus modBus) {
        modBus.addListener(SableKardanwelleClient::registerRenderers);
        NeoForge.EVENT_BUS.addListener(CardanPreviewClient::onClientTick);
        NeoForge.EVENT_BUS.addListener(CardanPreviewClient::onRenderLevelStage);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.CARDAN_CONNECTOR.get(), CardanConnectorRenderer::new);
    }
}
