/*
 * Registers sound events in three namespaces, voidscythe, greatsage and tensura, with one
 * DeferredRegister per namespace. Each entry's event points at a location in the same namespace as
 * its key. Three private helpers pick the register by namespace, and register(IEventBus) attaches
 * all three to one bus so the entries reach the game.
 */
package com.sysalix.voidscythe.v6.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class V6Sounds {
    private V6Sounds() {}

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "voidscythe");
    public static final DeferredRegister<SoundEvent> GREAT_SAGE_SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "greatsage");
    public static final DeferredRegister<SoundEvent> TENSURA_SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "tensura");

    /**
     * Unlike the helper in V6NydoRegistries, the key and the event location share a namespace, so
     * hakai is both the key voidscythe:hakai and the event location voidscythe:hakai. The
     * ResourceLocation is built outside the supplier, so a malformed name fails during class
     * initialisation.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        ResourceLocation id = new ResourceLocation("voidscythe", name);
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }

    /**
     * Names may contain dots, as in voice.kaiseki_kaishi. ResourceLocation paths accept dots, and
     * they become part of the path itself.
     */
    private static RegistryObject<SoundEvent> sage(String name) {
        ResourceLocation id = new ResourceLocation("greatsage", name);
        return GREAT_SAGE_SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }

    private static RegistryObject<SoundEvent> tensura(String name) {
        ResourceLocation id = new ResourceLocation("tensura", name);
        return TENSURA_SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }

    public static final RegistryObject<SoundEvent> HAKAI = sound("hakai");
    public static final RegistryObject<SoundEvent> HAKAI_AFTER_IMAGE = sound("hakai_after_image");
    public static final RegistryObject<SoundEvent> MOLECULAR_BREAKDOWN = sound("molecular_breakdown");
    public static final RegistryObject<SoundEvent> FINAL_ERASURE = sound("final_erasure");
    /**
     * The greatsage entries are grouped by path prefix: voice., reply. and skill.
     */
    public static final RegistryObject<SoundEvent> SAGE_ANALYSIS_START = sage("voice.kaiseki_kaishi");
    public static final RegistryObject<SoundEvent> SAGE_ANALYSIS_COMPLETE = sage("voice.kaiseki_kanryou");
    public static final RegistryObject<SoundEvent> SAGE_TARGET_CONFIRMED = sage("voice.taishou_kakunin");
    public static final RegistryObject<SoundEvent> SAGE_SUCCESS = sage("voice.seiko_shimashita");
    public static final RegistryObject<SoundEvent> SAGE_FAILURE = sage("voice.shippai_shimashita");
    public static final RegistryObject<SoundEvent> SAGE_ACKNOWLEDGE = sage("reply.ryoukai");
    public static final RegistryObject<SoundEvent> SAGE_DANGER = sage("reply.kiken_ari");
    public static final RegistryObject<SoundEvent> SAGE_RAPHAEL = sage("skill.raphael_knowledge");
    public static final RegistryObject<SoundEvent> SAGE_BEELZEBUTH = sage("skill.beelzebuth");
    public static final RegistryObject<SoundEvent> SAGE_MIMICRY = sage("skill.mimicry");
    /**
     * Only these two entries use the tensura register, and both carry dotted ability paths.
     */
    public static final RegistryObject<SoundEvent> MEGIDDO = tensura("ability.magic.megiddo");
    public static final RegistryObject<SoundEvent> PREDATION = tensura("ability.skill.predation");
    public static final RegistryObject<SoundEvent> SDT_ENTER = sound("sdt_enter");
    public static final RegistryObject<SoundEvent> SDT_EXIT = sound("sdt_exit");
    public static final RegistryObject<SoundEvent> SDT_READY = sound("sdt_ready");

    /**
     * Attaches all three registers. Leaving one out leaves every sound of that namespace
     * unregistered while the others still load.
     */
    public static void register(IEventBus bus) {
        SOUNDS.register(bus);
        GREAT_SAGE_SOUNDS.register(bus);
        TENSURA_SOUNDS.register(bus);
    }
}
