/*
 * Registers client-side commands under two roots, "test cinematic" and "nydocinematic", that
 * start, skip, stop and inspect cinematics through the shared NydoCinematicDirector singleton. The
 * play handlers read the client's f_91074_, f_91073_ and f_91077_ fields, pick a target entity,
 * and pass the director values from m_19879_ along with a seed mixed from m_46467_. Every handler
 * reports to the local player's chat through say and returns 1 on success or 0 otherwise, and that
 * becomes the command's result.
 */
package net.quavivel.client.cinematic;

import com.mojang.brigadier.CommandDispatcher;

import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.cinematic.genjutsu.NydoGenjutsuCinematic;

/**
 * Subscribed on the client dist only, so these commands exist only on the client.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoCinematicClientCommand {
    private static final ResourceLocation NYDO_DEMO = new ResourceLocation("quavivel", "nydo");
    /**
     * These three ids are taken from NydoGenjutsuCinematic, so both command trees and that class
     * refer to the same resources.
     */
    private static final ResourceLocation SHARINGAN_LEFT = NydoGenjutsuCinematic.SHARINGAN_LEFT_REVEAL;
    private static final ResourceLocation TSUKUYOMI = NydoGenjutsuCinematic.TSUKUYOMI;
    private static final ResourceLocation SHISUI = NydoGenjutsuCinematic.KOTOAMATSUKAMI;

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The "test cinematic" tree repeats the play subcommands plus stop, but has no skip, list
        // or status. Both trees call the same handlers, so a change to a handler affects both.
        dispatcher.register(Commands.m_82127_("test")
                .then(Commands.m_82127_("cinematic")
                        .then(Commands.m_82127_("nydo").executes(context -> playDemo()))
                        .then(Commands.m_82127_("sharingan_left").executes(context -> play(SHARINGAN_LEFT)))
                        .then(Commands.m_82127_("tsukuyomi").executes(context -> playTsukuyomi()))
                        .then(Commands.m_82127_("shisui").executes(context -> playMentalWorld(SHISUI, "Shisui")))
                        .then(Commands.m_82127_("stop").executes(context -> stop()))));

        // Running "nydocinematic" with no argument falls through to status.
        dispatcher.register(Commands.m_82127_("nydocinematic")
                .executes(context -> status())
                .then(Commands.m_82127_("play")
                        .then(Commands.m_82127_("nydo").executes(context -> playDemo()))
                        .then(Commands.m_82127_("sharingan_left").executes(context -> play(SHARINGAN_LEFT)))
                        .then(Commands.m_82127_("tsukuyomi").executes(context -> playTsukuyomi()))
                        .then(Commands.m_82127_("shisui").executes(context -> playMentalWorld(SHISUI, "Shisui"))))
                .then(Commands.m_82127_("skip").executes(context -> skip()))
                .then(Commands.m_82127_("stop").executes(context -> stop()))
                .then(Commands.m_82127_("list").executes(context -> list())));
    }

    private static int playDemo() {
        return play(NYDO_DEMO);
    }

    private static int playTsukuyomi() {
        return playMentalWorld(TSUKUYOMI, "Tsukuyomi");
    }

    /**
     * Used for cinematics that need separate caster and victim actors. It therefore refuses a
     * self-target, where play would fall back to the player.
     */
    private static int playMentalWorld(ResourceLocation cinematic, String label) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without both fields it returns 0 silently, and say would drop any message anyway when
        // f_91074_ is null.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return 0;
        }
        // This fails on a block hit, a miss, or an entity hit that is the player itself; each of
        // these prints a hint and returns 0.
        if (!(minecraft.f_91077_ instanceof EntityHitResult target) || target.m_82443_() == minecraft.f_91074_) {
            say("Apunta a una entidad distinta para probar " + label + ": el lanzador y la victima necesitan actores separados.");
            return 0;
        }
        // The seed XORs all three values; for example, m_46467_ of 100, a caster value of 5 and a
        // target value of 9 give 100^5=97, then 97^9=104.
        boolean started = NydoCinematicDirector.get().start(
                cinematic,
                minecraft.f_91074_.m_19879_(),
                target.m_82443_().m_19879_(),
                minecraft.f_91073_.m_46467_(),
                minecraft.f_91073_.m_46467_() ^ minecraft.f_91074_.m_19879_() ^ target.m_82443_().m_19879_());
        say(started
                ? label + " iniciado. Victima: " + target.m_82443_().m_7755_().getString()
                : "No se pudo iniciar " + label + ": recurso ausente o secuencia prioritaria activa.");
        return started ? 1 : 0;
    }

    /**
     * This never refuses a target: when f_91077_ is not an EntityHitResult, the player is both
     * caster and target.
     */
    private static int play(ResourceLocation cinematic) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return 0;
        }
        Entity target = minecraft.f_91077_ instanceof EntityHitResult entityHit
                ? entityHit.m_82443_()
                : minecraft.f_91074_;
        // The seed has no target term here; for example, 100 XOR 5 gives 97 whatever is aimed at.
        boolean started = NydoCinematicDirector.get().start(
                cinematic,
                minecraft.f_91074_.m_19879_(),
                target.m_19879_(),
                minecraft.f_91073_.m_46467_(),
                minecraft.f_91073_.m_46467_() ^ minecraft.f_91074_.m_19879_());
        say(started
                ? "NYDO cinematic " + cinematic + " iniciada. Target: " + target.m_7755_().getString()
                : "No se pudo iniciar " + cinematic + ": recurso ausente o secuencia prioritaria activa.");
        return started ? 1 : 0;
    }

    /**
     * This always returns 1 and prints the same message, whether or not anything was playing.
     */
    private static int stop() {
        NydoCinematicDirector.get().stop();
        say("NYDO cinematic detenida y cámara restaurada.");
        return 1;
    }

    /**
     * The director decides whether the current cinematic may be skipped; a refusal returns 0.
     */
    private static int skip() {
        boolean skipped = NydoCinematicDirector.get().skip();
        say(skipped ? "NYDO cinematic omitida." : "La cinematica actual no permite omitirla.");
        return skipped ? 1 : 0;
    }

    /**
     * Always returns 1. When inactive, it shows the registry's definition and rejected counts
     * instead of playback data.
     */
    private static int status() {
        NydoCinematicDirector.Diagnostics state = NydoCinematicDirector.get().diagnostics();
        if (!state.active()) {
            say("NYDO Cinematic | inactivo | definiciones=" + NydoCinematicRegistry.size()
                    + " rechazadas=" + NydoCinematicRegistry.rejectedResources());
            return 1;
        }
        // Locale.ROOT keeps the decimal point a dot whatever the client language; for example,
        // 12.5 elapsed of 40 prints "12.5/40 ticks".
        say(String.format(Locale.ROOT, "NYDO Cinematic | %s | %.1f/%d ticks | caster=%d target=%d",
                state.id(), state.elapsed(), state.duration(), state.casterId(), state.targetId()));
        return 1;
    }

    private static int list() {
        // Ids are sorted by their string form. An empty registry joins to a blank string, which is
        // replaced by a fixed word below.
        String ids = NydoCinematicRegistry.snapshot().keySet().stream()
                .map(ResourceLocation::toString)
                .sorted()
                .collect(Collectors.joining(", "));
        say("Cinemáticas NYDO (" + NydoCinematicRegistry.size() + "): " + (ids.isBlank() ? "ninguna" : ids));
        return 1;
    }

    /**
     * Messages go only to the local player's chat and are dropped when f_91074_ is null.
     */
    private static void say(String text) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5661_(Component.m_237113_(text), false);
        }
    }

    /**
     * Holds only static handlers, so instances are blocked.
     */
    private NydoCinematicClientCommand() {
    }
}
