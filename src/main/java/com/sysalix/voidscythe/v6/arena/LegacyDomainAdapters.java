/*
 * Toggles two older domain abilities for a player. One domain is created at once; the other is
 * created only after a timed chant driven by the server tick. Toggling either again closes the
 * caster's open arena of that type. Each keeps its cooldown as a game-time deadline in the
 * player's persistent data. Running chants live in UBW_CHANTS, which toggleUbw fills, tick
 * advances and cancelUbwChants clears.
 */
package com.sysalix.voidscythe.v6.arena;

import com.sysalix.voidscythe.registry.ModSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class LegacyDomainAdapters {
    private static final String YUJI_COOLDOWN = "V6ArenaYujiCooldown";
    private static final String UBW_COOLDOWN = "V6ArenaUbwCooldown";
    /**
     * Maps caster UUID to chant age in ticks; the map is held only in memory, so chants in
     * progress do not survive a server restart.
     */
    private static final Map<UUID, Integer> UBW_CHANTS = new HashMap<>();

    public static boolean toggleYuji(ServerPlayer caster) {
        ArenaRecord active = ArenaManager.activeByOwner(caster.f_8924_, caster.m_20148_(), "yuji_domain");
        if (active != null) {
            ArenaManager.requestClose(caster.f_8924_, active);
            return true;
        }
        if (!ArenaManager.canActivateClosedArena(caster, "yuji_domain")) {
            return false;
        }
        long now = caster.f_8924_.m_129783_().m_46467_();
        long cooldown = caster.getPersistentData().m_128454_(YUJI_COOLDOWN);
        // Remaining seconds round up: 21 ticks left gives (21 + 19) / 20 = 2, while exactly 20
        // ticks left gives 1.
        if (cooldown > now) {
            caster.m_5661_(Component.m_237113_("Domain cooling down: " + ((cooldown - now + 19L) / 20L) + "s")
                    .m_130940_(ChatFormatting.DARK_RED), true);
            return false;
        }
        ArenaManager.createYujiDomain(caster);
        // The 3600-tick cooldown is fixed here rather than read from ArenaConfig, and is set only
        // after the arena is created.
        caster.getPersistentData().m_128356_(YUJI_COOLDOWN, now + 3600L);
        caster.m_5661_(Component.m_237113_("This Our Jujutsu Kaisen")
                .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        return true;
    }

    public static boolean toggleUbw(ServerPlayer caster) {
        ArenaRecord active = ArenaManager.activeByOwner(caster.f_8924_, caster.m_20148_(), "unlimited_blade_works");
        if (active != null) {
            ArenaManager.requestClose(caster.f_8924_, active);
            return true;
        }
        if (!ArenaManager.canActivateClosedArena(caster, "unlimited_blade_works")) {
            return false;
        }
        // A second toggle while the chant is running is refused rather than cancelling the chant.
        if (UBW_CHANTS.containsKey(caster.m_20148_())) {
            return false;
        }
        long now = caster.f_8924_.m_129783_().m_46467_();
        long cooldown = caster.getPersistentData().m_128454_(UBW_COOLDOWN);
        if (cooldown > now) {
            caster.m_5661_(Component.m_237113_("Reality Marble cooling down: " + ((cooldown - now + 19L) / 20L) + "s")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        // Age 0 marks a chant that has just begun; the tick handler raises it by one each server
        // tick.
        UBW_CHANTS.put(caster.m_20148_(), 0);
        caster.m_284548_().m_5594_(null, caster.m_20183_(), ModSounds.SHIROU_UBW_CHANT.get(),
                SoundSource.PLAYERS, 1.3F, 1.0F);
        // Lasts 820 ticks, the same age at which tick completes the chant.
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 820, 7, false, false, false));
        caster.m_5661_(Component.m_237113_("I am the bone of my sword").m_130940_(ChatFormatting.AQUA), false);
        return true;
    }

    public static void resetYuji(ServerPlayer player) {
        player.getPersistentData().m_128473_(YUJI_COOLDOWN);
    }

    public static void resetUbw(ServerPlayer player) {
        player.getPersistentData().m_128473_(UBW_COOLDOWN);
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Work runs once per tick, in the END phase, and is skipped when no chant is running.
        if (event.phase != TickEvent.Phase.END || UBW_CHANTS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<UUID, Integer>> iterator = UBW_CHANTS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> entry = iterator.next();
            ServerPlayer caster = server.m_6846_().m_11259_(entry.getKey());
            // A caster who has left or fails the m_6084_ check loses the chant without getting a
            // cooldown; the stop packet can only go to a caster who is still online.
            if (caster == null || !caster.m_6084_()) {
                if (caster != null) {
                    stopUbwSound(caster);
                }
                iterator.remove();
                continue;
            }
            // Age counts from 1 on the first tick after toggling, so the final verse appears at
            // age 485, about 24 seconds in.
            int age = entry.getValue() + 1;
            if (age == 115) line(caster, "Steel is my body and fire is my blood");
            if (age == 165) line(caster, "I have created over a thousand blades");
            if (age == 215) line(caster, "Unknown to Death,");
            if (age == 255) line(caster, "Nor known to Life.");
            if (age == 310) line(caster, "Have withstood pain to create many weapons");
            if (age == 385) line(caster, "Yet, those hands will never hold anything");
            if (age == 485) line(caster, "So as I pray, Unlimited Blade Works.");
            // A short copy of the effect is reapplied on every tick while the chant runs.
            caster.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 8, 7, false, false, false));
            if (age < 820) {
                entry.setValue(age);
                continue;
            }
            // At age 820, about 41 seconds, the arena is created and the cooldown starts from the
            // current game time. The entry is removed through the iterator so the loop can
            // continue.
            ArenaManager.createUnlimitedBladeWorks(caster);
            caster.getPersistentData().m_128356_(UBW_COOLDOWN, server.m_129783_().m_46467_() + 3600L);
            caster.m_5661_(Component.m_237113_("Unlimited Blade Works")
                    .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
            iterator.remove();
        }
    }

    private static void line(ServerPlayer caster, String text) {
        caster.m_5661_(Component.m_237113_(text).m_130940_(ChatFormatting.AQUA), false);
    }

    public static int cancelUbwChants(MinecraftServer server) {
        // Returns how many chants were dropped; none of those casters gets a cooldown.
        int count = UBW_CHANTS.size();
        for (UUID casterId : UBW_CHANTS.keySet()) {
            ServerPlayer caster = server.m_6846_().m_11259_(casterId);
            if (caster != null) {
                stopUbwSound(caster);
            }
        }
        UBW_CHANTS.clear();
        return count;
    }

    private static void stopUbwSound(ServerPlayer caster) {
        // This id has to match the sound played by toggleUbw for the stop to silence it, and the
        // packet goes only to this caster.
        caster.f_8906_.m_9829_(new ClientboundStopSoundPacket(
                new ResourceLocation("voidscythe", "shirou.unlimited_blade_works_chant"), SoundSource.PLAYERS));
    }

    private LegacyDomainAdapters() {
    }
}
