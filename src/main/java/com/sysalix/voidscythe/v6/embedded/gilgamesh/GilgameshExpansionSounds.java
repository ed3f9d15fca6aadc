/*
 * Declares sound events on a deferred register in the "voidscythe" namespace, each under an id
 * that is also the path of its ResourceLocation. register attaches them to the mod event bus,
 * after which each RegistryObject can be resolved with get().
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GilgameshExpansionSounds {
    static final DeferredRegister<SoundEvent> REGISTRY=DeferredRegister.create(ForgeRegistries.SOUND_EVENTS,"voidscythe");
    public static final RegistryObject<SoundEvent> SHRINE_CLEAVE_LOOP=sound("shrine_cleave_loop");
    public static final RegistryObject<SoundEvent> SHRINE_DISMANTLE=sound("shrine_dismantle");
    public static final RegistryObject<SoundEvent> SHRINE_DIVINE_FLAMES_CAST=sound("shrine_divineflames_cast");
    public static final RegistryObject<SoundEvent> SHRINE_DIVINE_FLAMES_IMPACT=sound("shrine_divineflames_impact");
    public static final RegistryObject<SoundEvent> SHRINE_DOMAIN_MUSIC=sound("shrine_domainmusic");
    public static final RegistryObject<SoundEvent> SHRINE_DOMAIN_EXPANSION=sound("shrine_domain_expansion");
    /**
     * The registry id and sound location share one string, so each id must match a sound
     * definition of that name in the namespace.
     */
    private static RegistryObject<SoundEvent> sound(String id){return REGISTRY.register(id,()->SoundEvent.m_262824_(new ResourceLocation("voidscythe",id)));}
    public static void register(IEventBus bus){REGISTRY.register(bus);} private GilgameshExpansionSounds(){}
}
