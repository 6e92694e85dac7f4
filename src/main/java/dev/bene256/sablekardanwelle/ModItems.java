/*
 * Registers the connector's placement item, backed by the connector block. The block holder is
 * read inside the supplier, so building the item waits until the block register has fired.
 */
package dev.bene256.sablekardanwelle;

import dev.bene256.sablekardanwelle.content.CardanConnectorItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(SableKardanwelleMod.MOD_ID);

    public static final DeferredItem<CardanConnectorItem> CARDAN_CONNECTOR = ITEMS.register(
            "cardan_connector",
            () -> new CardanConnectorItem(ModBlocks.CARDAN_CONNECTOR.get(), new Item.Properties()));

    private ModItems() {
    }
}
