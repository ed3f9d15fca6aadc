/*
 * Runs four server-side techniques a player can cast: a single-target lock, a line strike toward
 * the point being looked at, a burst around the caster, and a long-lived domain. Each technique
 * uses the shared helpers here: mayHit filters victims, findTarget or targetPoint aims along the
 * look vector, sendSeal sends seal effect packets, and renderRing draws particle circles. Active
 * domains live in the static DOMAINS list. openDomain adds to it only when no barrier technique
 * (from this class or the other managers it calls) was collapsed first, so each call either opens
 * a domain or collapses barriers. onServerTick advances each domain once per server tick and drops
 * it when its level is gone, its caster is absent or dead, or its age reaches its duration.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.MagicSealEffectPacket;
import com.sysalix.voidscythe.registry.ModGameRules;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AngelTechniqueSystem {
    /**
     * Packed RGB colors sent in seal packets; sendDomainSeals also sends a literal white.
     */
    private static final int GOLD = 0xFFD447;
    private static final int PALE_GOLD = 0xFFF3A6;
    /**
     * Horizontal barrier radius in blocks, used for rendering, capture and pressure. contain uses
     * its own literal limits of 15.95, 17.9 and 15.2, which are not derived from this value, so
     * changing it alone leaves the push and teleport thresholds where they are.
     */
    private static final double DOMAIN_RADIUS = 17.0D;
    /**
     * Dust color as float RGB components plus a particle scale.
     */
    private static final DustParticleOptions GOLD_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.78F, 0.12F), 1.45F);
    private static final DustParticleOptions PALE_DUST = new DustParticleOptions(new Vector3f(1.0F, 0.94F, 0.62F), 1.20F);
    /**
     * Shared state for every active domain on the server, across all dimensions. openDomain adds
     * to it, onServerTick removes through its iterator, and collapseAllDomains clears it.
     */
    private static final List<AngelDomain> DOMAINS = new ArrayList<>();

    private AngelTechniqueSystem() {}

    /**
     * Returns false when the caster is not in a ServerLevel or no target is found; otherwise it
     * applies the whole effect and returns true.
     */
    public static boolean trumpetLock(ServerPlayer caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return false;
        LivingEntity target = findTarget(caster, 34.0D, 1.25D);
        if (target == null) {
            caster.m_5661_(Component.m_237113_("No valid target").m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }

        // The seal is centered at 45% of the target's height, never lower than 0.08; for example,
        // a height of 1.8 puts it 0.81 above the feet.
        Vec3 center = target.m_20182_().m_82520_(0.0D, Math.max(0.08D, target.m_20206_() * 0.45D), 0.0D);
        sendSeal(level, caster, center, 2.7F, GOLD, 110);
        level.m_5594_(null, caster.m_20183_(), ModSounds.JACOB_LADDER_TRUMPET.get(), SoundSource.PLAYERS, 0.95F, 1.18F);
        level.m_5594_(null, target.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.10F, 1.40F);

        target.m_6469_(caster.m_269291_().m_269425_(), 4.0F);
        target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 140, 0, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 130, 4, false, true, true));
        target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 130, 1, false, true, true));
        // Suppression lasts half the game rule value, using integer division, so 200 gives 100 and
        // 201 also gives 100.
        TechniqueSuppressionSystem.suppress(target, level.m_46469_().m_46215_(ModGameRules.JACOB_LADDER_SUPPRESSION_TICKS) / 2);
        // Keeps 20% of the horizontal velocity and adds 0.06 upward, which nearly freezes the
        // target in place.
        target.m_20256_(target.m_20184_().m_82542_(0.20D, 0.0D, 0.20D).m_82520_(0.0D, 0.06D, 0.0D));
        target.f_19864_ = true;

        // Three rings with radii 1.05, 1.67 and 2.29, each rotated by a further 0.45 radians.
        for (int ring = 0; ring < 3; ring++) {
            renderRing(level, center, 1.05D + ring * 0.62D, 28, ring * 0.45D, GOLD_DUST);
        }
        caster.m_5661_(Component.m_237113_("Trumpet Lock").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Returns true whenever the caster is in a ServerLevel, even when nothing is hit; only the
     * action-bar text changes.
     */
    public static boolean heavenlyVerdict(ServerPlayer caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return false;
        // The beam starts 1.2 blocks ahead of the eye along the look vector, so the trail begins
        // in front of the caster.
        Vec3 start = caster.m_146892_().m_82549_(caster.m_20252_(1.0F).m_82490_(1.2D));
        // The end point is the first block collision within 44 blocks, or the full 44-block point
        // on a miss.
        Vec3 end = targetPoint(caster, 44.0D);
        Vec3 path = end.m_82546_(start);
        // Length is clamped to at least 1 and the step count to at least 12. A 44-block path gives
        // 75 steps of 0.58 (76 points, the last at 43.5 blocks). Any path shorter than about 7
        // blocks still draws 12 steps, so the trail runs past the end point.
        double length = Math.max(1.0D, path.m_82553_());
        Vec3 step = path.m_82541_().m_82490_(0.58D);
        int steps = Math.max(12, (int) (length / 0.58D));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = start.m_82549_(step.m_82490_(i));
            level.m_8767_(GOLD_DUST, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.035D, 0.035D, 0.035D, 0.01D);
            // Every fifth point gets an extra particle.
            if (i % 5 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            }
        }
        sendSeal(level, caster, end.m_82520_(0.0D, 0.12D, 0.0D), 4.2F, PALE_GOLD, 90);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_12521_, SoundSource.PLAYERS, 1.65F, 1.55F);
        level.m_6263_(null, end.f_82479_, end.f_82480_, end.f_82481_, SoundEvents.f_11736_, SoundSource.PLAYERS, 1.30F, 1.85F);

        DamageSource source = caster.m_269291_().m_269425_();
        int hits = 0;
        // The box spanning start to end, grown by 2.2, is only a coarse query. The real hit test
        // is the eye position lying within 2.15 of the segment.
        AABB area = new AABB(start, end).m_82400_(2.2D);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, candidate -> mayHit(caster, candidate))) {
            if (distanceToSegment(target.m_146892_(), start, end) > 2.15D) continue;
            hits++;
            target.m_6469_(source, 10.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 90, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 70, 1, false, true, true));
            TechniqueSuppressionSystem.suppress(target, 120);
            // Knockback points from the caster to the target, normalized and scaled to 0.75, plus
            // 0.28 upward. Velocity is added to the current motion rather than replacing it.
            Vec3 knock = target.m_20182_().m_82546_(caster.m_20182_()).m_82541_().m_82490_(0.75D).m_82520_(0.0D, 0.28D, 0.0D);
            target.m_20256_(target.m_20184_().m_82549_(knock));
            target.f_19864_ = true;
        }

        caster.m_5661_(Component.m_237113_(hits > 0 ? "Heavenly Verdict" : "Heavenly Verdict missed").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    public static boolean purifyingHalo(ServerPlayer caster) {
        if (!(caster.m_9236_() instanceof ServerLevel level)) return false;
        Vec3 center = caster.m_20182_().m_82520_(0.0D, 0.08D, 0.0D);
        // The box below reaches from 2 blocks under the center to 4.5 above; each candidate must
        // also lie within 7.5 blocks of the center in 3D.
        double radius = 7.5D;
        sendSeal(level, caster, center, 7.2F, GOLD, 110);
        sendSeal(level, caster, center.m_82520_(0.0D, 2.2D, 0.0D), 4.2F, PALE_GOLD, 95);
        level.m_5594_(null, caster.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.35F, 1.25F);
        level.m_5594_(null, caster.m_20183_(), ModSounds.JACOB_LADDER_CHOIR.get(), SoundSource.PLAYERS, 1.0F, 1.28F);
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 90, 0, false, true, true));
        caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 70, 0, false, true, true));

        // Five rings rise from 0.20 to 0.80 above the center and widen from 1.60 to 6.48 in
        // radius, alternating gold and pale dust.
        for (int ring = 0; ring < 5; ring++) {
            renderRing(level, center.m_82520_(0.0D, 0.20D + ring * 0.15D, 0.0D), 1.60D + ring * 1.22D, 44, ring * 0.35D, ring % 2 == 0 ? GOLD_DUST : PALE_DUST);
        }

        DamageSource source = caster.m_269291_().m_269425_();
        AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 2.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 4.5D, center.f_82481_ + radius);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, candidate -> mayHit(caster, candidate))) {
            double distance = target.m_20182_().m_82554_(center);
            if (distance > radius) continue;
            // Zombie villagers are converted instead of damaged or pushed, so they skip the rest
            // of the loop.
            if (target instanceof ZombieVillager zombieVillager) {
                purifyZombieVillager(level, caster, zombieVillager);
                continue;
            }
            target.m_6469_(source, 8.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 35, 0, false, true, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 1, false, true, true));
            TechniqueSuppressionSystem.suppress(target, 100);
            // Pushes outward from the halo center with strength 0.68 plus 0.22 upward, added to
            // existing motion.
            Vec3 push = target.m_20182_().m_82546_(center).m_82541_().m_82490_(0.68D).m_82520_(0.0D, 0.22D, 0.0D);
            target.m_20256_(target.m_20184_().m_82549_(push));
            target.f_19864_ = true;
        }

        caster.m_5661_(Component.m_237113_("Purifying Halo").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Converts through m_21406_; when that returns null, no villager is set up but the seal, ring,
     * particles and sound still play. On success, two values are copied from the zombie villager
     * and two effects are applied.
     */
    private static void purifyZombieVillager(ServerLevel level, ServerPlayer caster, ZombieVillager zombieVillager) {
        Vec3 center = zombieVillager.m_20182_().m_82520_(0.0D, zombieVillager.m_20206_() * 0.5D, 0.0D);
        Villager villager = zombieVillager.m_21406_(EntityType.f_20492_, false);
        if (villager != null) {
            villager.m_34375_(zombieVillager.m_7141_());
            villager.m_35546_(zombieVillager.m_149889_());
            villager.m_21530_();
            villager.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 120, 0, false, true, true));
            villager.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 0, false, true, true));
        }
        sendSeal(level, caster, center, 2.4F, PALE_GOLD, 90);
        // The ring's angle offset comes from level game time times 0.06, so rings drawn at
        // different times are rotated differently.
        renderRing(level, center, 1.35D, 30, level.m_46467_() * 0.06D, PALE_DUST);
        level.m_8767_(ParticleTypes.f_123748_, center.f_82479_, center.f_82480_, center.f_82481_, 28, 0.42D, 0.55D, 0.42D, 0.08D);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12644_, SoundSource.NEUTRAL, 1.0F, 1.35F);
    }

    /**
     * The four collapse calls are summed, so every one of them runs. Any nonzero total only
     * reports the count and returns true without opening a domain. This includes domains of other
     * casters, because collapseAllDomains clears every domain on the server.
     */
    public static boolean openDomain(ServerPlayer caster) {
        MinecraftServer server = caster.m_20194_();
        int collapsed = ModuloYujiDomainManager.collapseAllToOverworld(server)
                + UnlimitedBladeWorksManager.collapseAllToOverworld(server)
                + KingOfCursesItem.collapseAllShrines(server)
                + collapseAllDomains(server);
        if (collapsed > 0) {
            // A count of 1 gives "technique"; any other count gives "techniques".
            caster.m_5661_(Component.m_237113_("Collapsed " + collapsed + " active barrier technique" + (collapsed == 1 ? "" : "s") + ".").m_130940_(ChatFormatting.YELLOW), true);
            return true;
        }
        // The level check comes after the collapse step, so collapsing still happens for a caster
        // outside a ServerLevel.
        if (!(caster.m_9236_() instanceof ServerLevel level)) return false;
        Vec3 center = caster.m_20182_();
        // The domain is anchored at the caster's feet at cast time, lasts 1100 ticks, and stores
        // the caster only by UUID.
        AngelDomain domain = new AngelDomain(level.m_46472_(), caster.m_20148_(), center, 1100);
        DOMAINS.add(domain);
        sendDomainSeals(level, caster, center, 150);
        level.m_5594_(null, caster.m_20183_(), ModSounds.JACOB_LADDER_TRUMPET.get(), SoundSource.PLAYERS, 1.35F, 0.82F);
        level.m_5594_(null, caster.m_20183_(), ModSounds.JACOB_LADDER_CHOIR.get(), SoundSource.RECORDS, 1.35F, 0.88F);
        caster.m_5661_(Component.m_237113_("Angel Domain").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    /**
     * Every domain in the list is counted, including those whose level is not loaded; those are
     * counted but play no collapse effects. The loop iterates a copy, and the list is cleared only
     * after the loop.
     */
    public static int collapseAllDomains(MinecraftServer server) {
        if (server == null || DOMAINS.isEmpty()) return 0;
        int collapsed = 0;
        for (AngelDomain domain : new ArrayList<>(DOMAINS)) {
            ServerLevel level = server.m_129880_(domain.dimension);
            if (level != null) domain.collapse(level);
            collapsed++;
        }
        DOMAINS.clear();
        return collapsed;
    }

    /**
     * Work happens only in the END phase. A domain is removed when its level lookup returns null
     * or its tick reports that it is finished.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || DOMAINS.isEmpty()) return;
        Iterator<AngelDomain> iterator = DOMAINS.iterator();
        while (iterator.hasNext()) {
            AngelDomain domain = iterator.next();
            ServerLevel level = event.getServer().m_129880_(domain.dimension);
            if (level == null || domain.tick(level)) iterator.remove();
        }
    }

    /**
     * Three seals stacked at heights 0.08, 5.2 and 10.5 with radii 15, 10 and 6.2.
     */
    private static void sendDomainSeals(ServerLevel level, ServerPlayer caster, Vec3 center, int duration) {
        sendSeal(level, caster, center.m_82520_(0.0D, 0.08D, 0.0D), 15.0F, GOLD, duration);
        sendSeal(level, caster, center.m_82520_(0.0D, 5.2D, 0.0D), 10.0F, PALE_GOLD, duration);
        sendSeal(level, caster, center.m_82520_(0.0D, 10.5D, 0.0D), 6.2F, 0xFFFFFF, duration);
    }

    /**
     * The packet goes to players tracking the chunk at the center and again straight to the
     * caster, so the caster receives it even when not tracking that chunk.
     */
    private static void sendSeal(ServerLevel level, ServerPlayer caster, Vec3 center, float radius, int color, int duration) {
        MagicSealEffectPacket packet = new MagicSealEffectPacket(center.f_82479_, center.f_82480_, center.f_82481_, radius, color, duration);
        VoidScytheMod.NETWORK.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(BlockPos.m_274446_(center))), packet);
        VoidScytheMod.NETWORK.send(PacketDistributor.PLAYER.with(() -> caster), packet);
    }

    /**
     * Casts from the eye along the look vector, stopping at block collision shapes and ignoring
     * fluids.
     */
    private static Vec3 targetPoint(ServerPlayer caster, double range) {
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20252_(1.0F).m_82490_(range));
        HitResult hit = caster.m_9236_().m_45547_(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.m_6662_() == HitResult.Type.MISS ? end : hit.m_82450_();
    }

    /**
     * Sweeps the caster's bounding box along the look vector and grows it by inflate. A candidate
     * counts when its eye is within inflate plus 55% of its width from the ray segment; for
     * example, range 34, inflate 1.25 and width 0.6 give a tolerance of 1.58. The closest
     * candidate wins, compared against range squared (34 gives 1156).
     */
    private static LivingEntity findTarget(ServerPlayer caster, double range, double inflate) {
        Vec3 start = caster.m_146892_();
        Vec3 end = start.m_82549_(caster.m_20252_(1.0F).m_82490_(range));
        AABB area = caster.m_20191_().m_82369_(caster.m_20252_(1.0F).m_82490_(range)).m_82400_(inflate);
        LivingEntity best = null;
        double bestDistance = range * range;
        for (LivingEntity target : caster.m_9236_().m_6443_(LivingEntity.class, area, candidate -> mayHit(caster, candidate))) {
            double distance = distanceToSegment(target.m_146892_(), start, end);
            if (distance > inflate + target.m_20205_() * 0.55D) continue;
            double fromCaster = caster.m_20280_(target);
            if (fromCaster < bestDistance) {
                bestDistance = fromCaster;
                best = target;
            }
        }
        return best;
    }

    /**
     * Rejects the caster and any target failing m_6084_. Non-player living entities then pass,
     * while players are rejected when m_7500_, m_5833_ or m_7307_ with the caster holds.
     */
    private static boolean mayHit(ServerPlayer caster, LivingEntity target) {
        if (target == caster || !target.m_6084_()) return false;
        return !(target instanceof ServerPlayer player) || (!player.m_7500_() && !player.m_5833_() && !caster.m_7307_(player));
    }

    /**
     * Projects the point onto the segment, clamps t to the range 0 to 1, and measures to that
     * point. With start (0,0,0), end (10,0,0) and point (12,1,0), t is 1.2 and clamps to 1, giving
     * a distance of about 2.24. A segment with squared length below 1e-6 falls back to the
     * distance to start.
     */
    private static double distanceToSegment(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 line = end.m_82546_(start);
        double lengthSqr = line.m_82556_();
        if (lengthSqr < 0.000001D) return point.m_82554_(start);
        double t = point.m_82546_(start).m_82526_(line) / lengthSqr;
        t = Math.max(0.0D, Math.min(1.0D, t));
        return point.m_82554_(start.m_82549_(line.m_82490_(t)));
    }

    /**
     * Places points evenly around a horizontal circle at the center's height; offset is in radians
     * and rotates the whole ring.
     */
    private static void renderRing(ServerLevel level, Vec3 center, double radius, int points, double offset, DustParticleOptions dust) {
        for (int i = 0; i < points; i++) {
            double angle = Math.PI * 2.0D * i / points + offset;
            level.m_8767_(dust, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_, center.f_82481_ + Math.sin(angle) * radius, 1, 0.0D, 0.015D, 0.0D, 0.0D);
        }
    }

    /**
     * State for one domain. The contained set keeps the UUID of every entity that has ever stood
     * inside the radius, so those entities stay held after they step outside. The set is never
     * cleared, so it grows for the domain's lifetime.
     */
    private static final class AngelDomain {
        private final ResourceKey<Level> dimension;
        private final UUID casterId;
        private final Vec3 center;
        private final int duration;
        private final Set<UUID> contained = new HashSet<>();
        private int age;

        private AngelDomain(ResourceKey<Level> dimension, UUID casterId, Vec3 center, int duration) {
            this.dimension = dimension;
            this.casterId = casterId;
            this.center = center;
            this.duration = duration;
        }

        /**
         * Age increments first, so seals are resent at ages 1, 56, 111 and so on, each lasting 100
         * ticks, and pressure applies every 10th tick. The caster is looked up by UUID through the
         * server. A missing or dead caster triggers collapse, but expiry by age returns true
         * without calling collapse.
         */
        private boolean tick(ServerLevel level) {
            age++;
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(casterId);
            if (caster == null || !caster.m_6084_()) {
                collapse(level);
                return true;
            }
            if (age % 55 == 1) sendDomainSeals(level, caster, center, 100);
            captureAndContain(level);
            render(level);
            if (age % 10 == 0) applyPressure(level, caster);
            return age >= duration;
        }

        private void render(ServerLevel level) {
            // The radius oscillates 0.7 around DOMAIN_RADIUS. The three rings sit at heights 0.18,
            // 3.5 and 8.0 with radii scaled by 1, 0.78 and 0.46, and the middle ring turns in the
            // opposite direction.
            double pulse = DOMAIN_RADIUS + Math.sin(age * 0.08D) * 0.7D;
            renderRing(level, center.m_82520_(0.0D, 0.18D, 0.0D), pulse, 96, age * 0.018D, GOLD_DUST);
            renderRing(level, center.m_82520_(0.0D, 3.5D, 0.0D), pulse * 0.78D, 72, -age * 0.025D, PALE_DUST);
            renderRing(level, center.m_82520_(0.0D, 8.0D, 0.0D), pulse * 0.46D, 52, age * 0.045D, GOLD_DUST);

            renderBarrierWall(level);

            // Ambient bursts: 16 scattered particles every 4th tick and a single particle 9 blocks
            // up every 18th tick.
            if (age % 4 == 0) {
                level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 4.0D, center.f_82481_, 16, 10.0D, 4.0D, 10.0D, 0.025D);
            }
            if (age % 18 == 0) level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 9.0D, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        private void renderBarrierWall(ServerLevel level) {
            // Drawn on even ticks only.
            if (age % 2 != 0) return;
            int points = 54;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0D * i / points + age * 0.006D;
                double x = center.f_82479_ + Math.cos(angle) * DOMAIN_RADIUS;
                double z = center.f_82481_ + Math.sin(angle) * DOMAIN_RADIUS;
                for (int y = 1; y <= 9; y += 2) {
                    // Column heights run 1, 3, 5, 7 and 9. The inset sin(y/10·π)·1.2 is 0.37 at
                    // y=1 and 1.2 at y=5, which bows the wall inward. Gold dust is used where
                    // y%4==1 (heights 1, 5, 9) and pale dust elsewhere.
                    double dome = Math.sin((double) y / 10.0D * Math.PI) * 1.2D;
                    level.m_8767_(y % 4 == 1 ? GOLD_DUST : PALE_DUST,
                            center.f_82479_ + Math.cos(angle) * (DOMAIN_RADIUS - dome),
                            center.f_82480_ + y,
                            center.f_82481_ + Math.sin(angle) * (DOMAIN_RADIUS - dome),
                            1, 0.0D, 0.015D, 0.0D, 0.0D);
                }
                // Every 9th of the 54 columns, six in all, gets an extra particle halfway up.
                if (i % 9 == 0) {
                    level.m_8767_(ParticleTypes.f_123810_, x, center.f_82480_ + 5.0D, z, 1, 0.0D, 0.08D, 0.0D, 0.0D);
                }
            }
        }

        private void captureAndContain(ServerLevel level) {
            // The scan reaches 5 blocks past the radius horizontally and from 5 below to 13 above,
            // so captured entities that drift out up to 22 blocks on an axis are still found and
            // pulled back. Capture itself tests horizontal distance only.
            double scanRadius = DOMAIN_RADIUS + 5.0D;
            AABB area = new AABB(center.f_82479_ - scanRadius, center.f_82480_ - 5.0D, center.f_82481_ - scanRadius, center.f_82479_ + scanRadius, center.f_82480_ + 13.0D, center.f_82481_ + scanRadius);
            for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, AngelDomain::canBeContained)) {
                double horizontal = horizontalDistance(entity.m_20182_(), center);
                if (horizontal <= DOMAIN_RADIUS) {
                    contained.add(entity.m_20148_());
                }
                if (contained.contains(entity.m_20148_())) contain(entity, horizontal);
            }
        }

        /**
         * Unlike mayHit, this does not exclude the caster or the caster's m_7307_ players, so the
         * caster can be contained too.
         */
        private static boolean canBeContained(LivingEntity entity) {
            if (!entity.m_6084_()) return false;
            return !(entity instanceof ServerPlayer player) || (!player.m_7500_() && !player.m_5833_());
        }

        // Pushes captured entities back from the barrier edge and teleports those that slipped past it.
        private void contain(LivingEntity entity, double horizontal) {
            // Within 15.95 nothing happens. Beyond that, an inward impulse of 0.42 is added and
            // horizontal velocity is then scaled to 48%, with 0.04 lift. Past 17.9 the entity is
            // also moved to 15.2 blocks from the center on the same bearing; for example, one at
            // 19 blocks east lands 15.2 east.
            double limit = 15.95D;
            if (horizontal <= limit) return;
            Vec3 outward = new Vec3(entity.m_20185_() - center.f_82479_, 0.0D, entity.m_20189_() - center.f_82481_);
            // Guards against normalizing a zero vector by choosing +x.
            if (outward.m_82556_() < 0.001D) outward = new Vec3(1.0D, 0.0D, 0.0D);
            outward = outward.m_82541_();
            Vec3 inward = outward.m_82548_();
            Vec3 velocity = entity.m_20184_().m_82549_(inward.m_82490_(0.42D));
            entity.m_20256_(velocity.m_82542_(0.48D, 1.0D, 0.48D).m_82520_(0.0D, 0.04D, 0.0D));
            entity.f_19864_ = true;
            if (horizontal > 17.9D) {
                Vec3 clamped = center.m_82549_(outward.m_82490_(15.2D));
                // The height is kept but never placed below 0.1 above the center.
                double y = Math.max(center.f_82480_ + 0.1D, entity.m_20186_());
                if (entity instanceof ServerPlayer player) {
                    // Players are moved through their connection using their current rotations;
                    // other entities are repositioned directly.
                    player.f_8906_.m_9774_(clamped.f_82479_, y, clamped.f_82481_, player.m_146908_(), player.m_146909_());
                } else {
                    entity.m_6021_(clamped.f_82479_, y, clamped.f_82481_);
                }
            }
        }

        private static double horizontalDistance(Vec3 a, Vec3 b) {
            double dx = a.f_82479_ - b.f_82479_;
            double dz = a.f_82481_ - b.f_82481_;
            return Math.sqrt(dx * dx + dz * dz);
        }

        private void applyPressure(ServerLevel level, ServerPlayer caster) {
            double radius = DOMAIN_RADIUS;
            // The box spans 5 below to 12 above, but the 3D distance check limits hits to a sphere
            // of radius 17. Called every 10 ticks, it deals 3.5 damage per call.
            AABB area = new AABB(center.f_82479_ - radius, center.f_82480_ - 5.0D, center.f_82481_ - radius, center.f_82479_ + radius, center.f_82480_ + 12.0D, center.f_82481_ + radius);
            DamageSource source = caster.m_269291_().m_269425_();
            for (LivingEntity target : level.m_6443_(LivingEntity.class, area, candidate -> mayHit(caster, candidate))) {
                if (target.m_20182_().m_82554_(center) > radius) continue;
                target.m_6469_(source, 3.5F);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 45, 0, false, true, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 45, 1, false, true, true));
                TechniqueSuppressionSystem.suppress(target, 60);
                // The pull is 3.5% of the horizontal offset toward the center, so a target 10
                // blocks away gains 0.35.
                Vec3 pull = center.m_82546_(target.m_20182_()).m_82542_(0.035D, 0.0D, 0.035D);
                target.m_20256_(target.m_20184_().m_82549_(pull));
                target.f_19864_ = true;
            }
            // The caster gets two effects while within 19 blocks of the center in 3D.
            if (caster.m_20182_().m_82554_(center) <= radius + 2.0D) {
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 40, 0, false, true, true));
                caster.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 40, 0, false, true, true));
            }
        }

        /**
         * Plays effects only and leaves the domain in the list; removal is left to the callers.
         */
        private void collapse(ServerLevel level) {
            level.m_6263_(null, center.f_82479_, center.f_82480_, center.f_82481_, SoundEvents.f_11738_, SoundSource.PLAYERS, 1.25F, 0.72F);
            level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_ + 4.0D, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            level.m_8767_(ParticleTypes.f_123810_, center.f_82479_, center.f_82480_ + 2.0D, center.f_82481_, 90, 9.0D, 4.0D, 9.0D, 0.08D);
        }
    }
}
