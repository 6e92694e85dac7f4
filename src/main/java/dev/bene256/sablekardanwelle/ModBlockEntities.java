/*
 * Registers the cardan connector's block entity type under the mod namespace and binds its
 * constructor to the connector block. The deferred register only produces the type once it has
 * been attached to the mod event bus.
 */
package dev.bene256.sablekardanwelle;

import dev.bene256.sablekardanwelle.content.CardanConnectorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, SableKardanwelleMod.MOD_ID);

    /**
     * The supplier reads ModBlocks.CARDAN_CONNECTOR, so it relies on the block already existing
     * when this entry is built. build(null) supplies no data fixer type.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CardanConnectorBlockEntity>> CARDAN_CONNECTOR =
            BLOCK_ENTITY_TYPES.register("cardan_connector", () -> BlockEntityType.Builder
                    .of(CardanConnectorBlockEntity::new, ModBlocks.CARDAN_CONNECTOR.get())
                    .build(null));

    private ModBlockEntities() {
    }
}
