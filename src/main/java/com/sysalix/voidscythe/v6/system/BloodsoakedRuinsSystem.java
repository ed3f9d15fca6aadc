/*
 * Runs a weapon's five server-side moves, picked by index in cast, and two tick handlers that
 * carry their lingering effects forward. The thundercloud and ritual moves add timed entries to
 * static lists, and levelTick advances those entries at the end of each level tick, striking or
 * bursting on fixed intervals. Timers are stored as absolute tick deadlines in player and target
 * persistent data. lunarChargedHit reads those deadlines to decide whether a charged hit fires and
 * how much damage it deals. The ring, line and lightning helpers draw every visual as particles.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.item.BloodsoakedRuinsItem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.joml.Vector3f;

public final class BloodsoakedRuinsSystem {
    private static final DustParticleOptions LUNAR_BLUE = new DustParticleOptions(new Vector3f(0.18F, 0.62F, 1.0F), 1.15F);
    private static final DustParticleOptions LUNAR_VIOLET = new DustParticleOptions(new Vector3f(0.24F, 0.12F, 0.75F), 1.05F);
    /**
     * These lists are shared by all dimensions and live only in memory. levelTick skips any entry
     * whose dimension key differs from the level being ticked.
     */
    private static final List<Thundercloud> CLOUDS = new ArrayList<>();
    private static final List<Ritual> RITUALS = new ArrayList<>();

    /**
     * Any index outside 0..4 returns false. Every known move returns true.
     */
    public static boolean cast(ServerPlayer player, ItemStack stack, int move) {
        return switch (move) {
            case 0 -> manifestFlame(player);
            case 1 -> spearstorm(player);
            case 2 -> thundercloud(player);
            case 3 -> symphony(player);
            case 4 -> ritual(player);
            default -> false;
        };
    }

    private static boolean manifestFlame(ServerPlayer player) {
        // The deadline is 200 ticks ahead, the same as both effect durations. The aura in
        // playerTick and the trigger gate in lunarChargedHit therefore last exactly as long as the
        // effects.
        long until = player.m_284548_().m_46467_() + 200L;
        player.getPersistentData().m_128356_("BloodsoakedManifestUntil", until);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 200, 1));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1));
        ring(player.m_284548_(), player.m_20182_().m_82520_(0.0, 0.15, 0.0), 2.3, 54);
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 1.4F, 1.55F);
        return true;
    }

    private static boolean spearstorm(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        // This is the look vector turned 90° in the horizontal plane, (x, z) becoming (-z, x), so
        // the lances spread sideways whatever the pitch.
        Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
        // Seven lances sit 0.55 apart and drop 0.08 per step from the centre, forming a shallow
        // arch: 0.55 above the eye in the middle and 0.31 at the ends. In Java, -2 % 2 is 0, so
        // lances -2, 0 and 2 are the bright ones.
        for (int lance = -3; lance <= 3; lance++) {
            Vec3 from = eye.m_82549_(right.m_82490_(lance * 0.55)).m_82520_(0.0, 0.55 - Math.abs(lance) * 0.08, 0.0);
            line(level, from, from.m_82549_(look.m_82490_(18.0)), 34, lance % 2 == 0);
        }
        // The swept and inflated box is only a coarse prefilter. The real hit test is the cone
        // check below.
        AABB box = player.m_20191_().m_82369_(look.m_82490_(18.0)).m_82400_(3.2);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, box, e -> valid(player, e))) {
            Vec3 delta = target.m_20191_().m_82399_().m_82546_(eye);
            // A target is hit when its centre is within 20 blocks of the eye and the dot product
            // with the look direction is above 0.78, which is about a 39° half-angle.
            if (delta.m_82553_() <= 20.0 && delta.m_82541_().m_82526_(look) > 0.78)
                target.m_6469_(player.m_269291_().m_269075_(player), 18.0F);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12520_, SoundSource.PLAYERS, 2.0F, 0.7F);
        return true;
    }

    private static boolean thundercloud(ServerPlayer player) {
        Vec3 center = aimed(player, 28.0);
        // The cloud lives for 180 ticks at the aimed point and is only driven by levelTick.
        CLOUDS.add(new Thundercloud(player.m_20148_(), player.m_9236_().m_46472_(), center, player.m_284548_().m_46467_() + 180L));
        ring(player.m_284548_(), center.m_82520_(0.0, 0.10, 0.0), 3.0, 38);
        return true;
    }

    private static boolean symphony(ServerPlayer player) {
        Vec3 center = aimed(player, 26.0);
        burst(player, center, 6.5, 26.0F, true);
        return true;
    }

    private static boolean ritual(ServerPlayer player) {
        Vec3 center = aimed(player, 24.0);
        long now = player.m_284548_().m_46467_();
        // This 70-tick tribute window outlasts the ritual's 55-tick life, so charged hits made
        // during the whole ritual use the higher damage.
        player.getPersistentData().m_128356_("BloodsoakedTributeUntil", now + 70L);
        RITUALS.add(new Ritual(player.m_20148_(), player.m_9236_().m_46472_(), center, now, 0));
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_215772_, SoundSource.PLAYERS, 2.0F, 0.72F);
        return true;
    }

    public static void lunarChargedHit(ServerPlayer player, ItemStack stack, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();
        // The hit only fires when the target passes the entity check, or its WetUntil deadline set
        // by strikes and bursts has not passed, or the player's manifest window is open. Otherwise
        // nothing happens.
        boolean wet = target.m_20071_() || target.getPersistentData().m_128454_("BloodsoakedWetUntil") >= now;
        if (!wet && player.getPersistentData().m_128454_("BloodsoakedManifestUntil") < now) return;
        // Damage is 9.5 while the tribute window from ritual is open, otherwise 7.0.
        float damage = player.getPersistentData().m_128454_("BloodsoakedTributeUntil") >= now ? 9.5F : 7.0F;
        target.m_6469_(player.m_269291_().m_269425_(), damage);
        lightning(level, target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0));
        player.getPersistentData().m_128356_("BloodsoakedRequiemUntil", now + 120L);
        // The energy bonus has a 280-tick cooldown that the stored deadline enforces. The message
        // is shown only when the bonus is granted.
        if (player.getPersistentData().m_128454_("BloodsoakedEnergyRestoreAt") <= now) {
            BloodsoakedRuinsItem.setEnergy(stack, BloodsoakedRuinsItem.getEnergy(stack) + 12);
            player.getPersistentData().m_128356_("BloodsoakedEnergyRestoreAt", now + 280L);
            player.m_5661_(Component.m_237113_("Requiem of Ruin: +12 Lunar Energy, CRIT force increased").m_130940_(ChatFormatting.AQUA), true);
        }
    }

    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // This runs once per server level per tick, so each list is walked per level and entries
        // from other dimensions are skipped, not removed.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        Iterator<Thundercloud> clouds = CLOUDS.iterator();
        while (clouds.hasNext()) {
            Thundercloud cloud = clouds.next();
            if (cloud.dimension() != level.m_46472_()) continue;
            // Expiry is checked before any effects, so a cloud does nothing on its end tick.
            if (now >= cloud.endsAt()) { clouds.remove(); continue; }
            // Intervals use absolute level time, not cloud age. A 180-tick cloud spans 180
            // consecutive tick values and so gets exactly six strikes.
            if (now % 8L == 0L) cloudVisual(level, cloud.center());
            if (now % 30L == 0L) {
                // The owner is looked up by UUID. If the owner is offline, the cloud keeps
                // rendering but strikes nothing until it expires.
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(cloud.owner());
                if (owner != null) strikeNearest(owner, cloud.center(), 7.5);
            }
        }

        Iterator<Ritual> rituals = RITUALS.iterator();
        while (rituals.hasNext()) {
            Ritual ritual = rituals.next();
            if (ritual.dimension() != level.m_46472_()) continue;
            long age = now - ritual.startedAt();
            // Ages 0 through 55 are active, and the entry is removed on age 56.
            if (age > 55L) { rituals.remove(); continue; }
            // The ring rises 0.025 and widens 0.09 per tick of age. At age 50 it is 1.25 up with a
            // radius of 6.5.
            if (age % 5L == 0L) ring(level, ritual.center().m_82520_(0, age * 0.025, 0), 2.0 + age * 0.09, 46);
            // There are three bursts. At age 10: radius 5.05, damage 18. At age 25: radius 5.875,
            // damage 22.5. At age 45: radius 6.975, damage 28.5, with the final-burst ring and
            // sound. Ages advance one per tick, so each equality matches once.
            if (age == 10L || age == 25L || age == 45L) {
                ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(ritual.owner());
                if (owner != null) burst(owner, ritual.center(), 4.5 + age * 0.055, 15.0F + (float) age * 0.30F, age == 45L);
            }
        }
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // The aura is drawn every fifth tick of the player's own tick counter, not level time.
        if (event.phase != TickEvent.Phase.END
        || !(event.player instanceof ServerPlayer player) || player.f_19797_ % 5 != 0) return;
        long now = player.m_284548_().m_46467_();
        if (player.getPersistentData().m_128454_("BloodsoakedManifestUntil") >= now) {
            player.m_284548_().m_8767_(ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + 1.0,
            player.m_20189_(), 7, 0.45, 0.70, 0.45, 0.020);
            player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 0.8,
            player.m_20189_(), 3, 0.35, 0.55, 0.35, 0.010);
        }
    }

    private static void strikeNearest(ServerPlayer owner, Vec3 center, double radius) {
        // The search area is a cube, not a sphere, and the nearest target is chosen by squared
        // distance to the centre.
        LivingEntity target = owner.m_284548_().m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius),
        e -> valid(owner, e)).stream().min(Comparator.comparingDouble(e -> e.m_20238_(center))).orElse(null);
        // With no target, the bolt still falls on the centre but harms nothing.
        Vec3 hit = target == null ? center : target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        lightning(owner.m_284548_(), hit);
        if (target != null) {
            // This marks the struck target wet for 80 ticks, which lets lunarChargedHit trigger on
            // it.
            target.getPersistentData().m_128356_("BloodsoakedWetUntil", owner.m_284548_().m_46467_() + 80L);
            target.m_6469_(owner.m_269291_().m_269425_(), 9.0F);
        }
    }

    /**
     * Every valid entity in the cube around the centre takes the damage and is marked wet for 100
     * ticks. finalBurst only changes the ring density and the sound.
     */
    private static void burst(ServerPlayer owner, Vec3 center, double radius, float damage, boolean finalBurst) {
        ServerLevel level = owner.m_284548_();
        lightning(level, center.m_82520_(0.0, 1.0, 0.0));
        ring(level, center.m_82520_(0.0, 0.20, 0.0), radius, finalBurst ? 100 : 60);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(radius), e -> valid(owner, e))) {
            target.getPersistentData().m_128356_("BloodsoakedWetUntil", level.m_46467_() + 100L);
            target.m_6469_(owner.m_269291_().m_269425_(), damage);
        }
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12090_, SoundSource.PLAYERS, finalBurst ? 2.5F : 1.6F, finalBurst ? 0.65F : 1.15F);
    }

    /**
     * A target must pass the liveness check, must not be the owner, and must fail the owner's
     * relation check.
     */
    private static boolean valid(ServerPlayer owner, LivingEntity entity) { return entity.m_6084_() && entity != owner && !owner.m_7307_(entity); }
    private static Vec3 aimed(ServerPlayer player, double range) {
        HitResult hit = player.m_19907_(range, 0.0F, false);
        // On a miss, the point falls back to the eye plus the look direction times range, so the
        // moves always get a centre.
        return hit.m_6662_() == HitResult.Type.MISS ? player.m_146892_().m_82549_(player.m_20154_().m_82490_(range)) : hit.m_82450_();
    }
    private static void cloudVisual(ServerLevel level, Vec3 c) {
        level.m_8767_(ParticleTypes.f_123796_, c.f_82479_, c.f_82480_+5.0, c.f_82481_, 12, 2.4, 0.35, 2.4, 0.010);
        level.m_8767_(LUNAR_VIOLET, c.f_82479_, c.f_82480_+4.8, c.f_82481_, 9, 2.2, 0.25, 2.2, 0.010);
    }
    private static void lightning(ServerLevel level, Vec3 c) {
        for (int i=0;i<28;i++) {
            // 28 points descend from 7 blocks above c in 0.28 steps, ending 0.56 below it, with a
            // small sin/cos wobble of at most 0.13. Every third point uses the other particle
            // type.
            double y = c.f_82480_+7.0-i*0.28; double x=c.f_82479_+Math.sin(i*1.9)*0.13; double z=c.f_82481_+Math.cos(i*1.7)*0.13;
            level.m_8767_(i % 3 == 0 ? ParticleTypes.f_175830_ : LUNAR_BLUE, x,y,z,1,0.025,0.025,0.025,0.0);
        }
        level.m_8767_(ParticleTypes.f_123747_, c.f_82479_,c.f_82480_,c.f_82481_,1,0,0,0,0);
    }
    private static void line(ServerLevel level, Vec3 from, Vec3 to, int count, boolean bright) {
        // The loop is inclusive, so count + 1 points cover both ends. Math.max keeps a count of 0
        // from dividing by zero; it draws only the start point.
        Vec3 step = to.m_82546_(from).m_82490_(1.0/Math.max(1,count));
        for (int i=0;i<=count;i++) {
            Vec3 at = from.m_82549_(step.m_82490_(i));
            level.m_8767_(bright ? LUNAR_BLUE : LUNAR_VIOLET,at.f_82479_,at.f_82480_,at.f_82481_,1,0.015,0.015,0.015,0.0);
            // Bright lines add a second particle every sixth point: 6 extras for the 34-step
            // lances.
            if (bright && i%6==0) level.m_8767_(ParticleTypes.f_123810_,at.f_82479_,at.f_82480_,at.f_82481_,1,0,0,0,0);
        }
    }
    private static void ring(ServerLevel level, Vec3 c, double r, int count) {
        // Points are spaced evenly at 2π/count around c, and every fifth one uses the other
        // particle type.
        for (int i=0;i<count;i++) { double a=Math.PI*2.0*i/count; level.m_8767_(i%5==0 ? ParticleTypes.f_175830_ : LUNAR_BLUE,c.f_82479_+Math.cos(a)*r,c.f_82480_,c.f_82481_+Math.sin(a)*r,1,0,0.03,0,0); }
    }

    /**
     * endsAt is an absolute level tick, compared against the tick of the cloud's own dimension.
     */
    private record Thundercloud(UUID owner, ResourceKey<Level> dimension, Vec3 center, long endsAt) { }
    /**
     * startedAt is the level tick that ritual ages are measured from.
     */
    private record Ritual(UUID owner, ResourceKey<Level> dimension, Vec3 center, long startedAt, int stage) { }

    private BloodsoakedRuinsSystem() { }
}
