/*
 * Runs four server-side moves selected by an integer index in cast: a sweep of rings along the
 * look direction, a short random relocation, a chain that pins one target in place, and a timed
 * guard on the caster. Bind and guard store their expiry as a game-time tick in the entity's
 * persistent data. The tick handler reads that data each level tick to hold bound entities at
 * their saved coordinates and to draw rings around guarded players. The attack handler, at highest
 * priority, cancels attacks on a player whose guard tick is still ahead of the level time.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.item.MenmaReleaseItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class BloodChainZangetsuSystem {

    /**
     * The *_UNTIL values are absolute game-time ticks, so an entity counts as bound or guarded
     * while the stored tick is greater than the level's current time.
     */
    private static final String BOUND_UNTIL = "voidscythe:blood_chain_bound_until";
    private static final String BOUND_X = "voidscythe:blood_chain_bound_x";
    private static final String BOUND_Y = "voidscythe:blood_chain_bound_y";
    private static final String BOUND_Z = "voidscythe:blood_chain_bound_z";
    private static final String GUARD_UNTIL = "voidscythe:blood_chain_guard_until";

    /**
     * BLACK draws the moon rings; RED marks accents, chains, trails and guard rings.
     */
    private static final DustParticleOptions BLACK = new DustParticleOptions(new Vector3f(0.015F, 0.005F, 0.02F), 1.7F);
    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(0.75F, 0.01F, 0.015F), 1.25F);

    /**
     * Backed by a WeakHashMap, so an entity no longer referenced elsewhere can drop out of the set
     * without an explicit remove.
     */
    private static final Set<LivingEntity> BOUND_ENTITIES = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Returns whether the move took effect: 0 and 3 always succeed, 1 and 2 pass on their helper's
     * result, and any other index does nothing and returns false.
     */
    public static boolean cast(ServerPlayer player, int move) {
        return switch (move) {
            case 0 -> {
                blackMoon(player);
                yield true;
            }
            case 1 -> bloodStep(player);
            case 2 -> bind(player);
            case 3 -> {
                guard(player);
                yield true;
            }
            default -> false;
        };
    }

    /**
     * Draws 27 rings, one per block from 2 to 28 blocks ahead of the eyes. Each ring hits living
     * entities within 1.35 blocks of its centre for 18 damage and adds 1.1 along the look vector
     * to their motion.
     */
    private static void blackMoon(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.25F, 0.55F);

        for (int step = 2; step <= 28; step++) {
            Vec3 center = eye.m_82549_(look.m_82490_(step));
            moon(level, center, look, step);
            AABB hitbox = new AABB(center, center).m_82400_(1.35D);
            for (LivingEntity target : level.m_6443_(LivingEntity.class, hitbox,
                    e -> e != player && e.m_6084_() && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())))) {
                // Each target takes the hit only once per cast, even if several rings overlap it
                if (target.getPersistentData().m_128454_("voidscythe:black_moon_hit") == level.m_46467_()) {
                    continue;
                }
                // Stamping the current tick is what the check above compares against, so a cast in
                // a later tick sees a different time and can hit the same target again.
                target.getPersistentData().m_128356_("voidscythe:black_moon_hit", level.m_46467_());
                target.m_6469_(player.m_269291_().m_269075_(player), 18F);
                target.m_20256_(target.m_20184_().m_82549_(look.m_82490_(1.1D)));
            }
        }
    }

    /**
     * Side lies in the horizontal plane and up is its cross product with look, so the 18 points at
     * radius 1.15 form a circle facing the direction of travel.
     */
    private static void moon(ServerLevel level, Vec3 center, Vec3 look, int step) {
        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_).m_82541_();
        Vec3 up = side.m_82537_(look).m_82541_();
        for (int i = 0; i < 18; i++) {
            double a = Math.PI * 2.0D * i / 18.0D;
            Vec3 p = center.m_82549_(side.m_82490_(Math.cos(a) * 1.15D)).m_82549_(up.m_82490_(Math.sin(a) * 1.15D));
            level.m_8767_(BLACK, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.04D, 0.04D, 0.04D, 0.0D);
            // Red falls on every third point, and adding step shifts which points get it from ring
            // to ring; for example, step 2 gives i = 1, 4, 7 and so on.
            if ((i + step) % 3 == 0) level.m_8767_(RED, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
        level.m_8767_(ParticleTypes.f_123765_, center.f_82479_, center.f_82480_, center.f_82481_, 2, 0.18D, 0.18D, 0.18D, 0.01D);
    }

    /**
     * Tries up to 12 random spots within 2.5 blocks on x and z at the current height. The first
     * spot the relocation call accepts gets a trail, two shadow clones and a sound.
     */
    private static boolean bloodStep(ServerPlayer player) {
        // Captured before any move, so the trail joins the old and new positions.
        Vec3 old = player.m_20182_();
        for (int tries = 0; tries < 12; tries++) {
            double x = player.m_20185_() + player.m_217043_().m_188500_() * 5.0D - 2.5D;
            double z = player.m_20189_() + player.m_217043_().m_188500_() * 5.0D - 2.5D;
            if (player.m_20984_(x, player.m_20186_(), z, true)) {
                trails(player.m_284548_(), old, player.m_20182_());
                MenmaReleaseItem.spawnShadowClone(player);
                MenmaReleaseItem.spawnShadowClone(player);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.7F);
                return true;
            }
        }
        // Reached only when all 12 tries fail.
        player.m_5661_(Component.m_237113_("The blood path is obstructed."), true);
        return false;
    }

    private static boolean bind(ServerPlayer player) {
        LivingEntity target = target(player, 24.0D);
        if (target == null) {
            player.m_5661_(Component.m_237113_("No soul found for the blood chain."), true);
            return false;
        }

        // 120 ticks from now; both effects below also last 120 ticks, so they end with the pin.
        long until = player.m_284548_().m_46467_() + 120L;
        target.getPersistentData().m_128356_(BOUND_UNTIL, until);
        // tick() teleports the target back to these saved coordinates every tick until the bound
        // time passes.
        target.getPersistentData().m_128347_(BOUND_X, target.m_20185_());
        target.getPersistentData().m_128347_(BOUND_Y, target.m_20186_());
        target.getPersistentData().m_128347_(BOUND_Z, target.m_20189_());
        // A set keeps one entry per entity, so rebinding only overwrites the stored time and
        // position.
        BOUND_ENTITIES.add(target);

        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 120, 10, false, false, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 2, false, false, true));
        trails(player.m_284548_(), player.m_146892_(), target.m_146892_());
        player.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.3F, 0.7F);
        return true;
    }

    private static void guard(ServerPlayer player) {
        // The 160-tick guard is matched by a 160-tick effect; the blocking itself happens in
        // attack().
        player.getPersistentData().m_128356_(GUARD_UNTIL, player.m_284548_().m_46467_() + 160L);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 160, 4, false, false, true));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11745_, SoundSource.PLAYERS, 1.2F, 1.2F);
    }

    /**
     * Looks first for an entity hit by the eye ray within range, skipping the caster, dead
     * entities and flagged players. The last argument is range squared, 576 for 24. The box is the
     * caster's bounds stretched along look by range and grown by 1.25.
     */
    private static LivingEntity target(ServerPlayer caster, double range) {
        Vec3 eyes = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        Vec3 end = eyes.m_82549_(look.m_82490_(range));
        AABB box = caster.m_20191_().m_82369_(look.m_82490_(range)).m_82400_(1.25D);
        EntityHitResult hit = ProjectileUtil.m_37287_(caster, eyes, end, box,
                e -> e instanceof LivingEntity && e != caster && e.m_6084_() && !(e instanceof Player p && (p.m_7500_() || p.m_5833_())),
                range * range);
        if (hit != null && hit.m_82443_() instanceof LivingEntity living) return living;
        // Nothing on the line of sight: fall back to the closest living entity in the swept box
        List<LivingEntity> near = caster.m_9236_().m_6443_(LivingEntity.class, box, e -> e != caster && e.m_6084_());
        // An empty list gives null, which bind reports as no target.
        return near.stream().min(Comparator.comparingDouble(caster::m_20280_)).orElse(null);
    }

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        // Acts once per tick, in the END phase, and only on server levels.
        if (event.phase != TickEvent.Phase.END || event.level.f_46443_ || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        // Iterates over a copy so entries can be removed from the set inside the loop.
        for (LivingEntity entity : List.copyOf(BOUND_ENTITIES)) {
            if (entity.m_213877_() || entity.getPersistentData().m_128454_(BOUND_UNTIL) <= now) {
                BOUND_ENTITIES.remove(entity);
                continue;
            }
            // The set holds entities from every level and this handler runs once per level, so
            // each entity is pinned only by the level it is in.
            if (entity.m_9236_() != level) continue;
            // Pin the bound entity to the position it had when the chain caught it
            entity.m_6021_(
                    entity.getPersistentData().m_128459_(BOUND_X),
                    entity.getPersistentData().m_128459_(BOUND_Y),
                    entity.getPersistentData().m_128459_(BOUND_Z));
            // Zeroing motion stops drift between the per-tick teleports.
            entity.m_20256_(Vec3.f_82478_);
            // Draws a ring at mid-height, 0.45 wider than the entity, on every fourth tick of the
            // entity's age.
            if (entity.f_19797_ % 4 == 0) ring(level, entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D), entity.m_20205_() + 0.45D);
        }

        for (ServerPlayer player : level.m_6907_()) {
            // Visual only; drawn every third tick of the player's age while the guard is active.
            if (player.getPersistentData().m_128454_(GUARD_UNTIL) > now && player.f_19797_ % 3 == 0) {
                ring(level, player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 1.1D);
            }
        }
    }

    /**
     * HIGHEST priority lets the cancel happen before normal-priority listeners handle the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void attack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.getPersistentData().m_128454_(GUARD_UNTIL) > player.m_284548_().m_46467_()) {
            event.setCanceled(true);
            ring(player.m_284548_(), player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D), 1.35D);
        }
    }

    /**
     * Places 20 red points evenly on a horizontal circle of the given radius at the centre's
     * height.
     */
    private static void ring(ServerLevel level, Vec3 center, double radius) {
        for (int i = 0; i < 20; i++) {
            double a = Math.PI * 2.0D * i / 20.0D;
            level.m_8767_(RED, center.f_82479_ + Math.cos(a) * radius, center.f_82480_, center.f_82481_ + Math.sin(a) * radius, 1, 0, 0, 0, 0);
        }
    }

    private static void trails(ServerLevel level, Vec3 from, Vec3 to) {
        Vec3 delta = to.m_82546_(from);
        // About five points per block, with at least 2 segments; a 3-block gap gives 15 segments
        // and 16 points, since the loop includes both ends.
        int points = Math.max(2, (int) (delta.m_82553_() * 5.0D));
        for (int i = 0; i <= points; i++) {
            Vec3 p = from.m_82549_(delta.m_82490_((double) i / points));
            level.m_8767_(RED, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
    }

    private BloodChainZangetsuSystem() {}
}
