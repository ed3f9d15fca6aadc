/*
 * Keeps an in-memory set of directed (owner, target) UUID pairs and cancels damage that a marked
 * entity deals to the player who marked it. toggle adds a pair, or removes it when it is already
 * present, and gives particle and sound feedback that differs by outcome. onLivingHurt, subscribed
 * on the Forge bus, looks up the pair for each hurt server player. The set is a static field, so
 * marks are shared across all levels.
 */
package com.sysalix.voidscythe.item;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus=Mod.EventBusSubscriber.Bus.FORGE)
public final class BookOfEndMarks {
    /**
     * Lookups depend on the record's equals and hashCode over both UUIDs. Pairs are directional:
     * owner A marking B protects A from B but not B from A.
     */
    private static final Set<Mark> MARKS = new HashSet<Mark>();

    private BookOfEndMarks() {
    }

    public static boolean toggle(ServerPlayer owner, LivingEntity target) {
        Mark mark = new Mark(owner.m_20148_(), target.m_20148_());
        // add returns false for a pair that is already present, which is how a second toggle on
        // the same pair removes it.
        boolean added = MARKS.add(mark);
        if (!added) {
            MARKS.remove(mark);
        }
        ServerLevel level = owner.m_284548_();
        // Adding gives 36 particles and a sound pitch of 0.7, while removing gives 18 particles
        // and a pitch of 1.4.
        level.m_8767_(ParticleTypes.f_123808_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55, target.m_20189_(), added ? 36 : 18, 0.45, 0.55, 0.45, 0.08);
        level.m_5594_(null, target.m_20183_(), added ? SoundEvents.f_11887_ : SoundEvents.f_11713_, SoundSource.PLAYERS, 0.9f, added ? 0.7f : 1.4f);
        return added;
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer)) {
            return;
        }
        ServerPlayer player = (ServerPlayer)entity;
        // A null or non-living source entity fails the instanceof test, so such damage is never
        // cancelled.
        Entity sourceEntity = event.getSource().m_7639_();
        if (!(sourceEntity instanceof LivingEntity)) {
            return;
        }
        LivingEntity attacker = (LivingEntity)sourceEntity;
        // The key is built as (hurt player, attacker), mirroring toggle's (owner, target) order.
        Mark mark = new Mark(player.m_20148_(), attacker.m_20148_());
        if (!MARKS.contains(mark)) {
            return;
        }
        // Marked targets cannot hurt the player who marked them
        event.setCanceled(true);
        // Feedback plays only after the cancel, and only when the player's level is a ServerLevel.
        if (player.m_9236_() instanceof ServerLevel) {
            ServerLevel level = (ServerLevel)player.m_9236_();
            level.m_8767_(ParticleTypes.f_123808_, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 10, 0.35, 0.45, 0.35, 0.04);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_, SoundSource.PLAYERS, 0.75f, 1.25f);
        }
    }

    private record Mark(UUID ownerId, UUID targetId) {
    }
}
