/*
 * Registers a single creative tab with a translatable title, whose icon and only listed entry are
 * both the connector item.
 */
package dev.bene256.sablekardanwelle;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, SableKardanwelleMod.MOD_ID);

    /**
     * The icon and the display items are given as suppliers, so ModItems.CARDAN_CONNECTOR is read
     * only when the tab is shown or filled, after item registration. At that point the holder
     * resolves to a real item.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> CREATE_CARDAN_SHAFTS =
            CREATIVE_MODE_TABS.register("create_cardan_shafts", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.sable_kardanwelle.create_cardan_shafts"))
                    .icon(() -> new ItemStack(ModItems.CARDAN_CONNECTOR.get()))
                    .displayItems((parameters, output) -> output.accept(ModItems.CARDAN_CONNECTOR.get()))
                    .build());

    private ModCreativeTabs() {
    }
}
