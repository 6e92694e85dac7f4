/*
 * Registers two variable-range sound events, one for connecting and one for the wind-up click.
 * Each is keyed by the mod namespace, with a path equal to its registry name.
 */
package dev.bene256.sablekardanwelle;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, SableKardanwelleMod.MOD_ID);

    public static final DeferredHolder<SoundEvent, SoundEvent> CARDAN_CONNECT = SOUND_EVENTS.register(
            "cardan_connect",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                    SableKardanwelleMod.MOD_ID,
                    "cardan_connect")));

    /**
     * CardanPreviewClient plays this click locally while a preview shaft's length changes.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CARDAN_WIND_CLICK = SOUND_EVENTS.register(
            "cardan_wind_click",
            () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                    SableKardanwelleMod.MOD_ID,
                    "cardan_wind_click")));

    private ModSounds() {
    }
}
