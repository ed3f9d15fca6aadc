/*
 * Registers the single tendril retract sound event, with an id that matches its registry name in
 * the symbiote namespace; it takes effect only once SOUNDS is added to the mod bus.
 */
package com.solrilor.symbiote.registry;

import com.solrilor.symbiote.Symbiote;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    public static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, Symbiote.MOD_ID);

    public static final RegistryObject<SoundEvent> TENDRIL_RETRACT = SOUNDS.register("tendril_retract",
            () -> SoundEvent.m_262824_(new ResourceLocation(Symbiote.MOD_ID, "tendril_retract")));

    private ModSounds() {}
}
