/*
 * Names the genjutsu cinematic sequences as resource locations and offers thin entry points that
 * forward to NydoCinematic. Callers pick a sequence here, and the network dispatch happens there.
 */
package net.quavivel.cinematic.genjutsu;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.quavivel.cinematic.NydoCinematic;

public final class NydoGenjutsuCinematic {
    public static final ResourceLocation SHARINGAN_REVEAL =
            new ResourceLocation("quavivel", "nydo");
    public static final ResourceLocation SHARINGAN_LEFT_REVEAL =
            new ResourceLocation("quavivel", "genjutsu/sharingan_left");
    public static final ResourceLocation TSUKUYOMI =
            new ResourceLocation("quavivel", "genjutsu/tsukuyomi");
    public static final ResourceLocation KOTOAMATSUKAMI =
            new ResourceLocation("quavivel", "genjutsu/shisui");

    /**
     * A null random always yields SHARINGAN_REVEAL. Otherwise the boolean from m_188499_() picks
     * between the left variant and the default.
     */
    public static ResourceLocation selectSharinganVariant(RandomSource random) {
        return random != null && random.m_188499_() ? SHARINGAN_LEFT_REVEAL : SHARINGAN_REVEAL;
    }

    /**
     * Forwards through playForBoth to playForCasterAndTarget, so this behaves like show with a
     * player victim.
     */
    public static void showToParticipants(ServerPlayer caster, ServerPlayer victim, ResourceLocation sequence) {
        NydoCinematic.playForBoth(caster, victim, sequence);
    }

    /** Plays the sequence for the caster and, if the victim is a player, for the victim too. */
    public static void show(ServerPlayer caster, Entity victim, ResourceLocation sequence) {
        NydoCinematic.playForCasterAndTarget(caster, victim, sequence);
    }

    /** Whether the genjutsu type is presented entirely by its full-screen cinematic. */
    public static boolean ownsFullscreenPresentation(String genjutsuType) {
        // The literals sit on the left of equals, so a null type simply returns false.
        return "tsukuyomi".equals(genjutsuType) || "kotoamatsukami".equals(genjutsuType);
    }

    /**
     * Sends only the stop message to the victim; the caster's view is untouched.
     */
    public static void clearVictim(ServerPlayer victim) {
        NydoCinematic.stop(victim);
    }

    private NydoGenjutsuCinematic() {}
}
