/*
 * Runs server-side combat abilities for a pair of blades: each public ability either damages at
 * once or queues work in one of three shared static stores, which are in-flight sword projectiles,
 * timed area strikes and per-player shields keyed by UUID. The Forge server tick advances all
 * three in that order at the END phase, then reverts expired Overedge blades for every online
 * player. Overedge swaps both held blades for enhanced items stamped with an expiry game time, and
 * each inventory is scanned every tick and at login to swap them back. The hurt handler lets a
 * live shield shrink incoming damage, and all entity damage goes through
 * LegendaryTrueDamageEvents.hurt.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.event.LegendaryTrueDamageEvents;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModItems;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ShirouProjectionSystem {

    /**
     * Dust colours are RGB components in the 0 to 1 range followed by a particle scale; these five
     * are shared by every effect below.
     */
    private static final DustParticleOptions BLUE = new DustParticleOptions(new Vector3f(0.20F, 0.55F, 1.0F), 1.25F);
    private static final DustParticleOptions WHITE = new DustParticleOptions(new Vector3f(0.90F, 0.95F, 1.0F), 1.0F);
    private static final DustParticleOptions ORANGE = new DustParticleOptions(new Vector3f(1.0F, 0.35F, 0.04F), 1.1F);
    private static final DustParticleOptions VIOLET = new DustParticleOptions(new Vector3f(0.55F, 0.08F, 0.95F), 1.2F);
    private static final DustParticleOptions PINK = new DustParticleOptions(new Vector3f(1.0F, 0.20F, 0.75F), 1.2F);

    /**
     * Projectiles and delayed strikes sit in plain lists that are filled by ability calls and
     * drained by onServerTick through iterators, so entries are only ever removed inside those
     * tick loops.
     */
    private static final List<ProjectedSword> PROJECTILES = new ArrayList<>();
    private static final List<DelayedStrike> DELAYED_STRIKES = new ArrayList<>();
    /**
     * One shield per player UUID: casting Rho Aias again replaces the old shield, together with
     * its remaining durability, rather than stacking a second one.
     */
    private static final Map<UUID, RhoShield> RHO_SHIELDS = new ConcurrentHashMap<>();
    /**
     * Player-level expiry game time for Overedge; the copy that actually drives the revert is
     * OVEREDGE_ITEM_TAG on each blade stack.
     */
    private static final String OVEREDGE_TAG = "VoidScytheShirouOveredgeUntil";
    private static final String OVEREDGE_ITEM_TAG = "VoidScytheOveredgeUntil";

    private ShirouProjectionSystem() {
    }

    /**
     * Either form of each blade counts, so the check still passes while Overedge is active, but
     * the hands are fixed: Bakuya must be in the main hand and Kanshou in the offhand, and swapped
     * hands fail.
     */
    public static boolean hasDualBlades(Player player) {
        Item main = player.m_21205_().m_41720_();
        Item off = player.m_21206_().m_41720_();
        return isBakuya(main) && isKanshou(off);
    }

    /**
     * Sends the red hint as an action-bar message and returns false whatever the player holds, so
     * a caller can write "return requireDualBlades(p)" to reject an ability.
     */
    public static boolean requireDualBlades(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("Hold Bakuya in your right hand and Kanshou in your left hand.")
                .m_130940_(ChatFormatting.RED), true);
        return false;
    }

    /**
     * Burst of 64 blue and 34 white particles plus a high-pitched sound, reused when an Overedge
     * blade reverts.
     */
    public static void formParticles(ServerLevel level, Vec3 center) {
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 64, 0.65, 0.65, 0.65, 0.08);
        level.m_8767_(WHITE, center.f_82479_, center.f_82480_, center.f_82481_, 34, 0.45, 0.45, 0.45, 0.04);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 1.65F);
    }

    /**
     * Base damage is 20 with any Overedge blade in either hand, otherwise 8; empowerment
     * multiplies it, for example 20 × 1.35 = 27 or 8 × 1.35 = 10.8. Only Overedge adds knockback,
     * 0.55 along the look direction plus 0.12 upward.
     */
    public static void onBladeHit(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        float damage = holdingOveredgeBlade(player) ? 20.0F : 8.0F;
        if (UnlimitedBladeWorksManager.isEmpowered(player)) {
            damage *= 1.35F;
        }
        LegendaryTrueDamageEvents.hurt(player, target, level.m_269111_().m_269075_(player), damage);
        Vec3 center = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        level.m_8767_(BLUE, center.f_82479_, center.f_82480_, center.f_82481_, 18, 0.25, 0.22, 0.25, 0.03);
        if (holdingOveredgeBlade(player)) {
            target.m_20256_(target.m_20184_()
                    .m_82549_(player.m_20252_(1.0F).m_82541_().m_82490_(0.55))
                    .m_82520_(0.0, 0.12, 0.0));
            // Flags the changed velocity so it reaches clients; each knockback in this class sets
            // it after calling setDeltaMovement.
            target.f_19864_ = true;
        }
    }

    /**
     * Queues four slashes instead of hitting at once; they land 2, 5, 8 and 11 ticks later at
     * points stepped 0, 0.45, 0.9 and 1.35 blocks along the look. The last has radius 3 and damage
     * 48, the others radius 2 and damage 22. With no target found, the centre is 3 blocks ahead of
     * the eyes and targetId is null, so every slash hits all valid entities in its radius.
     */
    public static boolean dualBladeCombo(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findTarget(level, player, 7.0, 2.8);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 center = target == null ? player.m_146892_().m_82549_(forward.m_82490_(3.0))
                : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        // Four staggered slashes; the last one is a wider finisher
        for (int i = 0; i < 4; i++) {
            DELAYED_STRIKES.add(new DelayedStrike(level.m_46472_(), player.m_20148_(),
                    target == null ? null : target.m_20148_(), center.m_82549_(forward.m_82490_(i * 0.45)),
                    2 + i * 3, i == 3 ? 3.0 : 2.0, i == 3 ? 48.0F : 22.0F, i == 3));
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.2F, 1.25F);
        return true;
    }

    /**
     * Both hands must hold the plain blades, so casting again while enhanced fails. The expiry is
     * the current game time plus 6,000 ticks, five minutes at the standard 20 ticks per second,
     * and it is written to the player and to each new stack.
     */
    public static boolean overedge(ServerPlayer player) {
        if (!holdingNormalDualBlades(player)) {
            player.m_5661_(Component.m_237113_("Kanshou and Bakuya must both be normal to enhance.")
                    .m_130940_(ChatFormatting.RED), true);
            return false;
        }
        ServerLevel level = player.m_284548_();
        long until = level.m_46467_() + 6_000L;
        player.getPersistentData().m_128356_(OVEREDGE_TAG, until);
        replaceHeldBlade(player, InteractionHand.MAIN_HAND, until);
        replaceHeldBlade(player, InteractionHand.OFF_HAND, until);
        level.m_8767_(BLUE, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 95, 0.80, 1.0, 0.80, 0.09);
        level.m_8767_(WHITE, player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(), 60, 0.55, 0.80, 0.55, 0.05);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 0.95F, 1.6F);
        player.m_5661_(Component.m_237113_("Overedge - Enhanced").m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Needs a target within 26 blocks of the look line and a 4.5 radius, else returns false
     * without effects. Six swords start on alternating sides of the target: i = 0 sits 7 blocks
     * left and 2.5 up, i = 1 sits 8 right and 3.5 up, up to i = 5 at 12 right and 4.5 up, and all
     * fly at it at 1.25 blocks per tick. A finisher strike (radius 3.6, damage 86) then lands 18
     * ticks later.
     */
    public static boolean craneWing(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findTarget(level, player, 26.0, 4.50);
        if (target == null) {
            return false;
        }
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        for (int i = 0; i < 6; i++) {
            double side = (i % 2 == 0 ? -1.0 : 1.0);
            // Only the z component of forward shifts the start back, so the offset depends on
            // facing and is zero when looking along the x axis.
            Vec3 start = targetCenter.m_82549_(right.m_82490_(side * (7.0 + i))).m_82520_(0.0,
                    2.5 + (i % 3), -forward.f_82481_ * 3.0);
            spawnSword(level, player, start, targetCenter.m_82546_(start).m_82541_().m_82490_(1.25),
                    46.0F, 60, 1.35, false, true);
        }
        DELAYED_STRIKES.add(new DelayedStrike(level.m_46472_(), player.m_20148_(), target.m_20148_(),
                targetCenter, 18, 3.60, 86.0F, true));
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_,
                SoundSource.PLAYERS, 1.0F, 0.75F);
        return true;
    }

    /**
     * Fires 8 swords, or 14 when empowered, in a row centred on the player: for 8 swords the
     * lateral offset runs from (0 − 3.5) × 0.75 = −2.625 to +2.625 blocks. Heights cycle through
     * 1.0, 1.55 and 2.1 above the eyes, and each sword starts slightly further behind. Swords aim
     * at the target's chest if one was found within 38 blocks, otherwise straight ahead.
     */
    public static boolean projectedVolley(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        LivingEntity target = findTarget(level, player, 38.0, 9.0);
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        int count = UnlimitedBladeWorksManager.isEmpowered(player) ? 14 : 8;
        // Swords fan out in a row behind and above the player
        for (int i = 0; i < count; i++) {
            double side = (i - (count - 1) * 0.5) * 0.75;
            Vec3 start = player.m_146892_().m_82546_(forward.m_82490_(1.0 + i * 0.05))
                    .m_82549_(right.m_82490_(side)).m_82549_(up.m_82490_(1.0 + (i % 3) * 0.55));
            Vec3 aim = target == null ? forward : target.m_20182_().m_82520_(0.0,
                    target.m_20206_() * 0.55, 0.0).m_82546_(start).m_82541_();
            spawnSword(level, player, start, aim.m_82490_(1.45), UnlimitedBladeWorksManager.isEmpowered(player)
                    ? 42.0F : 30.0F, 70, 1.20, false, true);
            renderPortal(level, start, i);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_276532_,
                SoundSource.PLAYERS, 1.0F, 1.4F);
        return true;
    }

    /**
     * A single explosive sword, 110 damage or 145 when empowered, with a 3.2 hit radius, a 95-tick
     * life and speed 1.65; on impact it also blasts the area through impact().
     */
    public static boolean brokenPhantasm(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.8));
        spawnSword(level, player, start, forward.m_82490_(1.65), UnlimitedBladeWorksManager.isEmpowered(player)
                ? 145.0F : 110.0F, 95, 3.20, true, false);
        level.m_8767_(ORANGE, start.f_82479_, start.f_82480_, start.f_82481_, 58, 0.45, 0.35, 0.45, 0.08);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11705_,
                SoundSource.PLAYERS, 1.25F, 0.7F);
        return true;
    }

    /**
     * Creates a 240-tick shield with 720 durability and radius 4.2, or 1100 and 5.5 when
     * empowered, and applies two mob effects for the same 240 ticks at amplifiers 4 and 5. The
     * flags are ambient, particles hidden and icon shown. The cast-time visual always uses radius
     * 5, not the stored one.
     */
    public static boolean rhoAias(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        int duration = 240;
        float durability = UnlimitedBladeWorksManager.isEmpowered(player) ? 1100.0F : 720.0F;
        RHO_SHIELDS.put(player.m_20148_(), new RhoShield(level.m_46472_(),
                level.m_46467_() + duration, durability,
                UnlimitedBladeWorksManager.isEmpowered(player) ? 5.50 : 4.20));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, duration, 4, true, false, true));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, duration, 5, true, false, true));
        player.m_5661_(Component.m_237113_("Rho Aias").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12346_,
                SoundSource.PLAYERS, 1.3F, 0.80F);
        renderRhoAias(level, rhoCenter(player), player.m_20252_(1.0F), 5.0);
        return true;
    }

    /**
     * Same explosive pattern as brokenPhantasm but heavier: 125 or 160 damage, a 3.6 radius, a
     * 110-tick life and speed 2.0.
     */
    public static boolean caladbolg(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(2.0));
        spawnSword(level, player, start, forward.m_82490_(2.0), UnlimitedBladeWorksManager.isEmpowered(player)
                ? 160.0F : 125.0F, 110, 3.60, true, false);
        level.m_8767_(VIOLET, start.f_82479_, start.f_82480_, start.f_82481_, 72, 0.4, 0.35, 0.4, 0.09);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12521_,
                SoundSource.PLAYERS, 1.25F, 1.5F);
        return true;
    }

    /**
     * Five piercing swords for i from −2 to 2, spaced 0.75 blocks sideways and raised 0.6 +
     * 0.2·|i|, so the outer pair sits 1.0 up. All fly parallel to the look at 1.28 blocks per
     * tick.
     */
    public static boolean swordReplication(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        Vec3 right = stableRight(forward);
        for (int i = -2; i <= 2; i++) {
            Vec3 start = player.m_146892_().m_82549_(forward.m_82490_(1.4)).m_82549_(right.m_82490_(i * 0.75))
                    .m_82520_(0.0, 0.6 + Math.abs(i) * 0.20, 0.0);
            spawnSword(level, player, start, forward.m_82490_(1.28), UnlimitedBladeWorksManager.isEmpowered(player)
                    ? 46.0F : 28.0F, 62, 1.15, false, true);
        }
        player.m_5661_(Component.m_237113_("Projected weapon copies formed.")
                .m_130940_(ChatFormatting.AQUA), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11887_,
                SoundSource.PLAYERS, 0.9F, 1.2F);
        return true;
    }

    /**
     * Lifetime is range divided by speed, floored at 20 ticks: range 60 at speed 2 gives 30 ticks,
     * while range 10 at speed 2 gives 5 and is raised to 20. This lets short shots still travel
     * for a second.
     */
    public static void fireBowSword(ServerPlayer player, float damage, boolean explosive, double range, double speed) {
        ServerLevel level = player.m_284548_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        spawnSword(level, player, player.m_146892_().m_82549_(forward.m_82490_(1.2)), forward.m_82490_(speed),
                damage, Math.max(20, (int) (range / speed)), 1.15, explosive, false);
        level.m_8767_(BLUE, player.m_20185_(), player.m_20186_() + 1.4, player.m_20189_(), 22, 0.35, 0.35, 0.35, 0.04);
    }

    /**
     * Aims one piercing sword from an arbitrary start point at the target's chest height (55% of
     * its height); the target must be non-null.
     */
    public static void spawnUbwSword(ServerLevel level, ServerPlayer owner, Vec3 start, LivingEntity target) {
        Vec3 aim = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.55, 0.0).m_82546_(start).m_82541_();
        spawnSword(level, owner, start, aim.m_82490_(1.55), 42.0F, 70, 1.15, false, true);
    }

    /**
     * The order matters only in that projectiles and strikes act before shields are pruned and
     * blades reverted on the same tick; START phase ticks and a missing server are ignored.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        tickProjectiles(event.getServer());
        tickDelayedStrikes(event.getServer());
        tickShields(event.getServer());
        for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
            restoreExpiredOveredge(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            restoreExpiredOveredge(player);
        }
    }

    /**
     * Shields are looked up by the victim's UUID, so only players who cast Rho Aias are protected.
     * Events already cancelled by another handler are left alone.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        RhoShield shield = RHO_SHIELDS.get(victim.m_20148_());
        if (shield == null || !(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // The shield soaks the hit and loses durability by the absorbed amount
        float blocked = Math.min(event.getAmount(), shield.durability);
        // For example, a 100-damage hit on a 720 shield leaves 620 durability and lets 8 damage
        // through. A 1,000-damage hit on 50 remaining durability removes only 50 but is still cut
        // to 80, and the shield breaks afterwards.
        shield.durability -= blocked;
        event.setAmount(Math.max(0.0F, event.getAmount() * 0.08F));
        renderRhoAias(level, rhoCenter(victim), victim.m_20252_(1.0F), shield.radius);
        level.m_5594_(null, victim.m_20183_(), SoundEvents.f_12346_,
                SoundSource.PLAYERS, 1.0F, 0.75F);
        // A shield is removed only here, on breaking, or by tickShields on timeout; reaching
        // exactly zero durability also counts as broken.
        if (shield.durability <= 0.0F) {
            RHO_SHIELDS.remove(victim.m_20148_());
            level.m_5594_(null, victim.m_20183_(), SoundEvents.f_11983_,
                    SoundSource.PLAYERS, 1.1F, 0.55F);
        }
    }

    /**
     * A sword is dropped silently when its dimension is gone or its owner is not a player in that
     * dimension, which covers logout and changing dimension. Each tick it moves by its fixed
     * velocity before any checks, so hits are tested only at the new position, and a sword moving
     * faster than twice its radius per tick can skip past small entities.
     */
    private static void tickProjectiles(MinecraftServer server) {
        Iterator<ProjectedSword> iterator = PROJECTILES.iterator();
        while (iterator.hasNext()) {
            ProjectedSword sword = iterator.next();
            ServerLevel level = server.m_129880_(sword.dimension);
            if (level == null || !(level.m_46003_(sword.ownerId) instanceof ServerPlayer owner)) {
                iterator.remove();
                continue;
            }
            sword.age++;
            sword.position = sword.position.m_82549_(sword.velocity);
            renderSwordTrail(level, sword);
            if (sword.age % 2 == 0) {
                // Blocks are cut every second tick and before the solid-block test below, so when
                // breaking is allowed a sword carves through terrain instead of stopping. When
                // breaking is disabled, the first solid block ends it.
                cutBlocks(level, owner, sword.position, sword.explosive ? 2 : 1);
            }
            boolean impacted = hitEntities(level, owner, sword);
            if (!level.m_8055_(BlockPos.m_274446_(sword.position)).m_60812_(
                    level, BlockPos.m_274446_(sword.position)).m_83281_()) {
                impacted = true;
            }
            // Expiry by age and a collision both end in impact(), so explosive swords always
            // explode, even when they time out in mid-air.
            if (impacted || sword.age >= sword.maxAge) {
                impact(level, owner, sword);
                iterator.remove();
            }
        }
    }

    /**
     * A strike counts its age up and shows a few particles each tick, then fires once on the tick
     * its age reaches the delay (delay 2 fires on the second tick). It is removed after firing
     * even if its owner is missing, in which case it deals no damage.
     */
    private static void tickDelayedStrikes(MinecraftServer server) {
        Iterator<DelayedStrike> iterator = DELAYED_STRIKES.iterator();
        while (iterator.hasNext()) {
            DelayedStrike strike = iterator.next();
            ServerLevel level = server.m_129880_(strike.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }
            strike.age++;
            level.m_8767_(strike.finisher ? BLUE : WHITE, strike.center.f_82479_, strike.center.f_82480_,
                    strike.center.f_82481_, 5, strike.radius * 0.15, strike.radius * 0.08,
                    strike.radius * 0.15, 0.01);
            if (strike.age < strike.delay) {
                continue;
            }
            if (level.m_46003_(strike.ownerId) instanceof ServerPlayer owner) {
                DamageSource source = level.m_269111_().m_269075_(owner);
                // The search box is a cube of half-width radius around the centre, not a sphere,
                // so corner entities up to radius·√3 away are still hit.
                for (LivingEntity target : level.m_6443_(LivingEntity.class,
                        new AABB(strike.center, strike.center).m_82400_(strike.radius), LivingEntity::m_6084_)) {
                    if (!canHit(owner, target, level.m_7654_().m_129799_())) {
                        continue;
                    }
                    // Targeted strikes only hit their target, finishers hit everything in range
                    if (strike.targetId == null || strike.targetId.equals(target.m_20148_()) || strike.finisher) {
                        LegendaryTrueDamageEvents.hurt(owner, target, source,
                                UnlimitedBladeWorksManager.damageBoost(owner, strike.damage));
                        // Knockback follows the owner's current look, not the direction of the
                        // slash.
                        target.m_20256_(target.m_20184_().m_82549_(owner.m_20252_(1.0F)
                                .m_82541_().m_82490_(0.35)));
                        target.f_19864_ = true;
                    }
                }
                renderSlash(level, strike.center, strike.radius, strike.finisher);
            }
            iterator.remove();
        }
    }

    /**
     * A shield expires when its owner is offline, dead, in another dimension or past its end time.
     * Otherwise the ring is redrawn every 5 player ticks, and horizontal velocity is scaled by
     * 0.15 each tick, which nearly roots the player in place while vertical motion is untouched.
     */
    private static void tickShields(MinecraftServer server) {
        RHO_SHIELDS.entrySet().removeIf(entry -> {
            ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
            if (player == null || !player.m_6084_()
                    || player.m_9236_().m_46472_() != entry.getValue().dimension
                    || player.m_284548_().m_46467_() > entry.getValue().endTime) {
                return true;
            }
            if (player.f_19797_ % 5 == 0) {
                renderRhoAias(player.m_284548_(), rhoCenter(player), player.m_20252_(1.0F),
                        entry.getValue().radius);
            }
            player.m_20256_(player.m_20184_().m_82542_(0.15, 1.0, 0.15));
            return false;
        });
    }

    /**
     * Every sword announces itself with a burst of blue and white particles at its start,
     * whichever ability created it.
     */
    private static void spawnSword(ServerLevel level, ServerPlayer owner, Vec3 start, Vec3 velocity,
                                   float damage, int maxAge, double radius, boolean explosive,
                                   boolean tracking) {
        PROJECTILES.add(new ProjectedSword(level.m_46472_(), owner.m_20148_(), start, velocity,
                damage, maxAge, radius, explosive, tracking));
        level.m_8767_(BLUE, start.f_82479_, start.f_82480_, start.f_82481_, 20, 0.25, 0.20, 0.25, 0.035);
        level.m_8767_(WHITE, start.f_82479_, start.f_82480_, start.f_82481_, 10, 0.18, 0.14, 0.18, 0.02);
    }

    /**
     * The per-sword hit list stops a sword from damaging the same entity on later ticks while it
     * passes through. Knockback follows the sword's direction, 0.9 for explosive swords and 0.35
     * otherwise.
     */
    private static boolean hitEntities(ServerLevel level, ServerPlayer owner, ProjectedSword sword) {
        boolean impacted = false;
        boolean pvp = level.m_7654_().m_129799_();
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(sword.position, sword.position).m_82400_(sword.radius), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp) || sword.hit.contains(target.m_20148_())) {
                continue;
            }
            sword.hit.add(target.m_20148_());
            LegendaryTrueDamageEvents.hurt(owner, target, level.m_269111_().m_269075_(owner),
                    UnlimitedBladeWorksManager.damageBoost(owner, sword.damage));
            target.m_20256_(target.m_20184_().m_82549_(sword.velocity.m_82541_().m_82490_(
                    sword.explosive ? 0.90 : 0.35)));
            target.f_19864_ = true;
            level.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55,
                    target.m_20189_(), 16, 0.25, 0.25, 0.25, 0.08);
            // Only explosive swords stop on the first entity they hit
            impacted = sword.explosive;
        }
        return impacted;
    }

    /**
     * Each impact shows particles and a sound; only explosive swords continue into the blast. The
     * blast radius is 4.8, or 6.5 when empowered, and it deals a boosted 72 to each valid entity
     * in range, including one the sword just hit directly. It then cuts a radius-3 sphere of
     * blocks.
     */
    private static void impact(ServerLevel level, ServerPlayer owner, ProjectedSword sword) {
        level.m_8767_(sword.explosive ? ORANGE : BLUE, sword.position.f_82479_, sword.position.f_82480_,
                sword.position.f_82481_, sword.explosive ? 100 : 34, sword.radius, sword.radius * 0.65,
                sword.radius, 0.16);
        level.m_8767_(ParticleTypes.f_123797_, sword.position.f_82479_, sword.position.f_82480_,
                sword.position.f_82481_, 24, 0.45, 0.35, 0.45, 0.08);
        level.m_5594_(null, BlockPos.m_274446_(sword.position),
                sword.explosive ? SoundEvents.f_11913_ : SoundEvents.f_11669_, SoundSource.PLAYERS,
                sword.explosive ? 1.25F : 0.7F, sword.explosive ? 0.8F : 1.65F);
        if (!sword.explosive) {
            return;
        }
        boolean pvp = level.m_7654_().m_129799_();
        DamageSource source = level.m_269111_().m_269075_(owner);
        double blast = UnlimitedBladeWorksManager.isEmpowered(owner) ? 6.50 : 4.80;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                new AABB(sword.position, sword.position).m_82400_(blast), LivingEntity::m_6084_)) {
            if (!canHit(owner, target, pvp)) {
                continue;
            }
            LegendaryTrueDamageEvents.hurt(owner, target, source,
                    UnlimitedBladeWorksManager.damageBoost(owner, 72.0F));
            Vec3 away = target.m_20182_().m_82546_(sword.position);
            // Knockback points away from the blast centre; an entity standing almost exactly on it
            // (squared distance below 0.01) is pushed along the sword's flight instead, which
            // avoids normalising a near-zero vector.
            target.m_20256_(target.m_20184_().m_82549_((away.m_82556_() < 0.01
                    ? sword.velocity : away).m_82541_().m_82490_(1.20)).m_82520_(0.0, 0.25, 0.0));
            target.f_19864_ = true;
        }
        cutBlocks(level, owner, sword.position, 3);
    }

    /**
     * Each tick draws a small blue and white core, plus orange for explosive swords. Every fourth
     * tick it adds a pair of side sparks 0.35 blocks left and right on the horizontal plane.
     */
    private static void renderSwordTrail(ServerLevel level, ProjectedSword sword) {
        level.m_8767_(BLUE, sword.position.f_82479_, sword.position.f_82480_, sword.position.f_82481_,
                5, 0.08, 0.06, 0.08, 0.004);
        level.m_8767_(WHITE, sword.position.f_82479_, sword.position.f_82480_, sword.position.f_82481_,
                2, 0.05, 0.04, 0.05, 0.001);
        if (sword.explosive) {
            level.m_8767_(ORANGE, sword.position.f_82479_, sword.position.f_82480_, sword.position.f_82481_,
                    3, 0.08, 0.06, 0.08, 0.006);
        }
        if (sword.age % 4 == 0) {
            Vec3 side = stableRight(sword.velocity);
            level.m_8767_(sword.explosive ? VIOLET : BLUE, sword.position.f_82479_ + side.f_82479_ * 0.35,
                    sword.position.f_82480_, sword.position.f_82481_ + side.f_82481_ * 0.35, 1, 0.02, 0.02, 0.02, 0.0);
            level.m_8767_(sword.explosive ? VIOLET : WHITE, sword.position.f_82479_ - side.f_82479_ * 0.35,
                    sword.position.f_82480_, sword.position.f_82481_ - side.f_82481_ * 0.35, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }

    /**
     * Twenty particles on a 0.55-block circle in the x-y plane, so the ring faces along z whatever
     * the player's facing. The seed rotates each ring by seed × 0.12 radians so neighbouring
     * portals do not line up.
     */
    private static void renderPortal(ServerLevel level, Vec3 center, int seed) {
        for (int i = 0; i < 20; i++) {
            double angle = i * Math.PI * 2.0 / 20.0 + seed * 0.12;
            Vec3 point = center.m_82520_(Math.cos(angle) * 0.55, Math.sin(angle) * 0.55, 0.0);
            level.m_8767_(BLUE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.015, 0.015, 0.015, 0.0);
        }
    }

    /**
     * Seventeen points for i from −8 to 8 spread over ±radius on x, rise 0.03 per step from the
     * middle (up to 0.24 at the ends) and drift 0.08 per step on z. Finishers add a mirrored white
     * line, so the two lines cross in an X.
     */
    private static void renderSlash(ServerLevel level, Vec3 center, double radius, boolean finisher) {
        for (int i = -8; i <= 8; i++) {
            double x = i * radius / 8.0;
            level.m_8767_(finisher ? BLUE : WHITE, center.f_82479_ + x, center.f_82480_ + Math.abs(i) * 0.03,
                    center.f_82481_ + i * 0.08, 3, 0.04, 0.03, 0.04, 0.0);
            if (finisher) {
                level.m_8767_(WHITE, center.f_82479_ - x, center.f_82480_ + Math.abs(i) * 0.03,
                        center.f_82481_ + i * 0.08, 3, 0.04, 0.03, 0.04, 0.0);
            }
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.0F, finisher ? 0.65F : 1.1F);
    }

    /**
     * Puts the ring at 58% of the entity's height and 2.4 blocks ahead along its look, with a
     * south-facing fallback when the look vector is near zero.
     */
    private static Vec3 rhoCenter(LivingEntity entity) {
        Vec3 forward = entity.m_20252_(1.0F);
        if (forward.m_82556_() < 0.001) {
            forward = new Vec3(0.0, 0.0, 1.0);
        }
        return entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.58, 0.0)
                .m_82549_(forward.m_82541_().m_82490_(2.40));
    }

    /**
     * With radius 5 the ring radii grow from 5 × 0.42 = 2.1 to 5 × 0.75 = 3.75. Vertical extent is
     * squashed to 65%, and each ring's centre moves from 0.36 below to 0.36 above the middle. Each
     * ring has 36 points, 252 particles in all, alternating pink and violet.
     */
    private static void renderRhoAias(ServerLevel level, Vec3 center, Vec3 forward, double radius) {
        Vec3 normal = forward.m_82556_() < 0.001 ? new Vec3(0.0, 0.0, 1.0) : forward.m_82541_();
        Vec3 right = stableRight(normal);
        Vec3 up = new Vec3(0.0, 1.0, 0.0);
        // Seven stacked rings, each slightly larger and further forward
        for (int petal = 0; petal < 7; petal++) {
            double offset = (petal - 3) * 0.12;
            for (int i = 0; i < 36; i++) {
                double angle = Math.PI * 2.0 * i / 36.0 + petal * 0.13;
                double r = radius * (0.42 + petal * 0.055);
                Vec3 point = center.m_82549_(right.m_82490_(Math.cos(angle) * r))
                        .m_82549_(up.m_82490_(Math.sin(angle) * r * 0.65 + offset))
                        .m_82549_(normal.m_82490_(0.08 * petal));
                level.m_8767_(petal % 2 == 0 ? PINK : VIOLET, point.f_82479_, point.f_82480_, point.f_82481_,
                        1, 0.015, 0.015, 0.015, 0.0);
            }
        }
    }

    /**
     * The search box is the player's box stretched along the look for range blocks and inflated by
     * radius. A candidate must be in front (positive projection onto the look), nearer than the
     * best so far and at most radius plus its own width from the look line. It returns the nearest
     * such entity along the look, or null.
     */
    private static LivingEntity findTarget(ServerLevel level, ServerPlayer player, double range, double radius) {
        Vec3 eye = player.m_146892_();
        Vec3 forward = player.m_20252_(1.0F).m_82541_();
        LivingEntity best = null;
        double bestAlong = range;
        for (LivingEntity target : level.m_6443_(LivingEntity.class,
                player.m_20191_().m_82369_(forward.m_82490_(range)).m_82400_(radius), LivingEntity::m_6084_)) {
            if (!canHit(player, target, level.m_7654_().m_129799_())) {
                continue;
            }
            Vec3 offset = target.m_146892_().m_82546_(eye);
            double along = offset.m_82526_(forward);
            // Starting bestAlong at range also rejects anything whose projection is range or
            // beyond.
            if (along <= 0.0 || along >= bestAlong) {
                continue;
            }
            // Nearest target within the cone around the look direction
            if (offset.m_82546_(forward.m_82490_(along)).m_82553_() <= radius + target.m_20205_()) {
                best = target;
                bestAlong = along;
            }
        }
        return best;
    }

    /**
     * Excludes the caster and dead entities; other players can be hit only when the server allows
     * PvP, while every non-player living entity always can.
     */
    private static boolean canHit(ServerPlayer player, LivingEntity target, boolean pvp) {
        return target != player && target.m_6084_() && (!(target instanceof Player) || pvp);
    }

    private static boolean overedgeActive(ServerPlayer player) {
        return player.getPersistentData().m_128454_(OVEREDGE_TAG) > player.m_284548_().m_46467_();
    }

    /**
     * Accepts both the plain and the Overedge form of the blade.
     */
    private static boolean isKanshou(Item item) {
        return item == ModItems.KANSHOU.get() || item == ModItems.KANSHOU_OVEREDGE.get();
    }

    private static boolean isBakuya(Item item) {
        return item == ModItems.BAKUYA.get() || item == ModItems.BAKUYA_OVEREDGE.get();
    }

    private static boolean holdingNormalDualBlades(ServerPlayer player) {
        Item main = player.m_21205_().m_41720_();
        Item off = player.m_21206_().m_41720_();
        return main == ModItems.BAKUYA.get() && off == ModItems.KANSHOU.get();
    }

    /**
     * True if either hand holds either Overedge blade, so one enhanced blade is enough for
     * onBladeHit's higher damage.
     */
    private static boolean holdingOveredgeBlade(ServerPlayer player) {
        return player.m_21205_().m_150930_(ModItems.KANSHOU_OVEREDGE.get())
                || player.m_21205_().m_150930_(ModItems.BAKUYA_OVEREDGE.get())
                || player.m_21206_().m_150930_(ModItems.KANSHOU_OVEREDGE.get())
                || player.m_21206_().m_150930_(ModItems.BAKUYA_OVEREDGE.get());
    }

    /**
     * Hands holding anything other than a plain blade are left unchanged. The replacement takes a
     * copy of the old stack's tag and then gets the expiry time added.
     */
    private static void replaceHeldBlade(ServerPlayer player, InteractionHand hand, long until) {
        ItemStack oldStack = player.m_21120_(hand);
        Item replacement = oldStack.m_150930_(ModItems.KANSHOU.get()) ? ModItems.KANSHOU_OVEREDGE.get()
                : oldStack.m_150930_(ModItems.BAKUYA.get()) ? ModItems.BAKUYA_OVEREDGE.get() : null;
        if (replacement == null) {
            return;
        }
        ItemStack newStack = new ItemStack(replacement);
        if (oldStack.m_41782_()) {
            newStack.m_41751_(oldStack.m_41783_().m_6426_());
        }
        newStack.m_41784_().m_128356_(OVEREDGE_ITEM_TAG, until);
        player.m_21008_(hand, newStack);
    }

    /**
     * Checks every inventory slot and then the offhand, swapping each expired Overedge blade for
     * its plain form. The player tag, message and particles fire only if at least one stack
     * changed. An unexpired blade is left in place, so the player tag is not cleared while any
     * blade is still active.
     */
    private static void restoreExpiredOveredge(ServerPlayer player) {
        long now = player.m_284548_().m_46467_();
        boolean restored = false;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            ItemStack restoredStack = restoredIfExpired(stack, now);
            // Reference inequality is the change test, because restoredIfExpired returns the same
            // stack object when nothing needs reverting.
            if (restoredStack != stack) {
                player.m_150109_().m_6836_(i, restoredStack);
                restored = true;
            }
        }
        ItemStack offhand = player.m_21206_();
        ItemStack restoredOffhand = restoredIfExpired(offhand, now);
        if (restoredOffhand != offhand) {
            player.m_21008_(InteractionHand.OFF_HAND, restoredOffhand);
            restored = true;
        }
        if (restored) {
            player.getPersistentData().m_128473_(OVEREDGE_TAG);
            player.m_5661_(Component.m_237113_("Overedge - Ended")
                    .m_130940_(ChatFormatting.AQUA), true);
            formParticles(player.m_284548_(), player.m_20182_().m_82520_(0.0, 1.0, 0.0));
        }
    }

    /**
     * Non-Overedge stacks and stacks whose expiry is still in the future come back unchanged. The
     * stored time is read through getOrCreateTag, so an Overedge stack with no expiry reads as
     * zero and reverts at the next check. A reverted stack keeps the copied tag minus the expiry
     * key.
     */
    private static ItemStack restoredIfExpired(ItemStack stack, long now) {
        if (!stack.m_150930_(ModItems.KANSHOU_OVEREDGE.get()) && !stack.m_150930_(ModItems.BAKUYA_OVEREDGE.get())) {
            return stack;
        }
        long until = stack.m_41784_().m_128454_(OVEREDGE_ITEM_TAG);
        if (until > now) {
            return stack;
        }
        ItemStack normal = new ItemStack(stack.m_150930_(ModItems.KANSHOU_OVEREDGE.get())
                ? ModItems.KANSHOU.get() : ModItems.BAKUYA.get());
        if (stack.m_41782_()) {
            normal.m_41751_(stack.m_41783_().m_6426_());
            normal.m_41784_().m_128473_(OVEREDGE_ITEM_TAG);
        }
        return normal;
    }

    /**
     * Does nothing when the NO_DESTRUCT game rule is on or WeaponBlockRules refuses this player.
     * Blocks are cleared with update flag 3, which notifies neighbours and clients.
     */
    private static void cutBlocks(ServerLevel level, ServerPlayer player, Vec3 center, int radius) {
        if (level.m_46469_().m_46207_(ModGameRules.NO_DESTRUCT)
                || !WeaponBlockRules.canBreakBlocks(player)) {
            return;
        }
        BlockPos base = BlockPos.m_274446_(center);
        // Clears breakable blocks within a sphere around the center
        for (BlockPos pos : BlockPos.m_121940_(base.m_7918_(-radius, -radius, -radius),
                base.m_7918_(radius, radius, radius))) {
            BlockState state = level.m_8055_(pos);
            // Skipped: air, two specific block types, blocks with negative destroy speed, and
            // blocks whose centre lies further than radius + 0.55 from the point. With radius 1
            // and the point at a block centre, edge neighbours (√2 ≈ 1.41) are cleared but corners
            // (√3 ≈ 1.73) survive.
            if (state.m_60795_() || state.m_60713_(Blocks.f_50752_) || state.m_60713_(Blocks.f_50375_)
                    || state.m_60800_(level, pos) < 0.0F
                    || Vec3.m_82512_(pos).m_82554_(center) > radius + 0.55) {
                continue;
            }
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /**
     * Forward × up gives a horizontal right-hand vector. When looking straight up or down the
     * product is near zero, so +x is used to avoid normalising a zero vector.
     */
    private static Vec3 stableRight(Vec3 forward) {
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        return right.m_82556_() < 0.001 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
    }

    /**
     * One in-flight sword: fixed velocity in blocks per tick, lifetime in ticks and hit radius set
     * at spawn, with position, age and the hit list changed each tick by tickProjectiles.
     */
    private static final class ProjectedSword {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 velocity;
        private final float damage;
        private final int maxAge;
        private final double radius;
        private final boolean explosive;
        private final boolean tracking;
        /**
         * UUIDs already damaged by this sword, which keeps a piercing sword to one hit per entity.
         */
        private final List<UUID> hit = new ArrayList<>();
        private Vec3 position;
        private int age;

        private ProjectedSword(ResourceKey<Level> dimension, UUID ownerId, Vec3 position, Vec3 velocity,
                               float damage, int maxAge, double radius, boolean explosive, boolean tracking) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.position = position;
            this.velocity = velocity;
            this.damage = damage;
            this.maxAge = maxAge;
            this.radius = radius;
            this.explosive = explosive;
            this.tracking = tracking;
        }
    }

    /**
     * One pending area strike: it fires once when its age reaches the delay, using the stored
     * centre and radius. A null targetId, or the finisher flag, makes it hit every valid entity in
     * range.
     */
    private static final class DelayedStrike {

        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final UUID targetId;
        private final Vec3 center;
        private final int delay;
        private final double radius;
        private final float damage;
        private final boolean finisher;
        private int age;

        private DelayedStrike(ResourceKey<Level> dimension, UUID ownerId, UUID targetId,
                              Vec3 center, int delay, double radius, float damage, boolean finisher) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.targetId = targetId;
            this.center = center;
            this.delay = delay;
            this.radius = radius;
            this.damage = damage;
            this.finisher = finisher;
        }
    }

    /**
     * A player's shield: end time is an absolute game time in the stored dimension, and durability
     * is reduced by each absorbed hit until it reaches zero.
     */
    private static final class RhoShield {

        private final ResourceKey<Level> dimension;
        private final long endTime;
        private final double radius;
        private float durability;

        private RhoShield(ResourceKey<Level> dimension, long endTime, float durability, double radius) {
            this.dimension = dimension;
            this.endTime = endTime;
            this.durability = durability;
            this.radius = radius;
        }
    }
}
