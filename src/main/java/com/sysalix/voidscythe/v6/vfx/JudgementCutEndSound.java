/*
 * Registers the two sound events on the mod event bus and publishes them in static fields. Both
 * fields stay null until the sound registry's RegisterEvent callback runs, so callers must play
 * them only after registration.
 */
package com.sysalix.voidscythe.v6.vfx;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class JudgementCutEndSound {
    private static final ResourceLocation VOICE_ID =
            new ResourceLocation("voidscythe", "you_shall_die");
    private static final ResourceLocation CUT_ID =
            new ResourceLocation("voidscythe", "judgement_cut_end");

    public static SoundEvent VOICE;
    public static SoundEvent CUT;

    private JudgementCutEndSound() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        // The callback runs only for the sound-event registry, so both fields are assigned
        // together there.
        event.register(Registries.f_256840_, helper -> {
            VOICE = SoundEvent.m_262824_(VOICE_ID);
            CUT = SoundEvent.m_262824_(CUT_ID);
            helper.register(VOICE_ID, VOICE);
            helper.register(CUT_ID, CUT);
        });
    }
}
