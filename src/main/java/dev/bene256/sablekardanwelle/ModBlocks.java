/*
 * Declares the connector block in a deferred block register, so the block is only constructed when
 * that register fires on the mod event bus.
 */
package dev.bene256.sablekardanwelle;

import dev.bene256.sablekardanwelle.content.CardanConnectorBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(SableKardanwelleMod.MOD_ID);

    /**
     * The block uses metal colour and sound and strength 1.0, and drops only with the correct
     * tool. noOcclusion keeps neighbouring faces from being culled against it.
     */
    public static final DeferredBlock<CardanConnectorBlock> CARDAN_CONNECTOR = BLOCKS.register(
            "cardan_connector",
            () -> new CardanConnectorBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0f)
                    .requiresCorrectToolForDrops()
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    private ModBlocks() {
    }
}
