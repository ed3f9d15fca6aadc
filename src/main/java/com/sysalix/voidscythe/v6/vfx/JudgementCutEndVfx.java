/*
 * Runs a scripted 110-tick Judgement Cut End effect around a player. start plays the voice sound,
 * spawns a projectile cage, bursts particles and queues an ActiveCut in a static list. At each
 * server tick end, every cut's age is advanced and renderTick draws that tick's stage: growing
 * rings early, slash lines in four strike windows, the cut sound at tick 37 and bursts at 72, 96
 * and 110. When age reaches 110, finishCut damages the owner's nearby targets and the cut is
 * removed. Randomness for each tick is reseeded from the cut's seed and age.
 */
package com.sysalix.voidscythe.v6.vfx;

import com.sysalix.voidscythe.v6.entity.SelectedPowerProjectile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JudgementCutEndVfx {
    private static final DustParticleOptions AZURE =
            new DustParticleOptions(new Vector3f(0.10F, 0.48F, 1.0F), 0.72F);
    private static final DustParticleOptions VIOLET =
            new DustParticleOptions(new Vector3f(0.48F, 0.20F, 1.0F), 0.66F);
    private static final DustParticleOptions WHITE =
            new DustParticleOptions(new Vector3f(0.92F, 0.97F, 1.0F), 0.82F);

    private static final List<ActiveCut> ACTIVE = new ArrayList<>();
    private static final int CUT_SOUND_START = 37;
    private static final int DURATION = 110;

    private JudgementCutEndVfx() {
    }

    public static void start(ServerPlayer player, double radius, float damage) {
        ServerLevel level = player.m_284548_();
        // Effect center sits 1.15 blocks above the player's position.
        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.15D, 0.0D);

        // Radius is floored at 8: a requested 5 becomes 8, while 12 stays 12. The seed comes from
        // the level's random source.
        ACTIVE.add(new ActiveCut(level.m_46472_(), player.m_20148_(), center,
                Math.max(8.0D, radius), damage, level.f_46441_.m_188505_()));

        // The cage uses the same floored radius as the cut.
        SelectedPowerProjectile cage = new SelectedPowerProjectile(level, player, 8, (float) Math.max(8.0D, radius));
        cage.m_146884_(center);
        level.m_7967_(cage);

        level.m_5594_(null, BlockPos.m_274446_(center), JudgementCutEndSound.VOICE,
                SoundSource.PLAYERS, 2.2F, 1.0F);

        level.m_8767_(ParticleTypes.f_123747_, center.f_82479_, center.f_82480_, center.f_82481_, 2,
                1.10D, 0.70D, 1.10D, 0.0D);
        level.m_8767_(ParticleTypes.f_235902_, center.f_82479_, center.f_82480_, center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;

        Iterator<ActiveCut> iterator = ACTIVE.iterator();
        while (iterator.hasNext()) {
            ActiveCut cut = iterator.next();
            // A cut whose dimension no longer exists is dropped with no damage.
            ServerLevel level = event.getServer().m_129880_(cut.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }

            // Age is raised before rendering, so the first rendered tick is age 1 and age 0 never
            // occurs.
            cut.age++;
            renderTick(level, cut);
            // The final tick renders age 110 first, then applies damage.
            if (cut.age >= DURATION) {
                finishCut(level, cut);
                iterator.remove();
            }
        }
    }

    private static void renderTick(ServerLevel level, ActiveCut cut) {
        int age = cut.age;
        if (age == CUT_SOUND_START) {
            level.m_5594_(null, BlockPos.m_274446_(cut.center), JudgementCutEndSound.CUT,
                    SoundSource.PLAYERS, 2.2F, 1.0F);
        }

        // Deterministic per-tick randomness derived from the cut's seed
        Random random = new Random(cut.seed ^ (0x9E3779B97F4A7C15L * (age + 1L)));

        // Even ages 2 to 10 draw a ring growing with age: with radius 8, age 4 gives 8 × (0.22 +
        // 0.3) = 4.16 and rotation 0.76. Ages 4 and 8 are white, the rest azure.
        if (age <= 10 && age % 2 == 0) {
            ring(level, cut.center, cut.radius * (0.22D + age * 0.075D), age * 0.19D, age % 4 == 0 ? WHITE : AZURE);
            level.m_8767_(ParticleTypes.f_123789_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 28,
                    cut.radius * 0.34D, 1.50D, cut.radius * 0.34D, 0.12D);
            level.m_8767_(ParticleTypes.f_175830_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 18,
                    cut.radius * 0.42D, 1.70D, cut.radius * 0.42D, 0.22D);
        }

        // Inside a window, even ages draw several slashes. Odd ages fall to the else branch but
        // are never multiples of 12, so they draw nothing. Outside windows, one slash is drawn at
        // ages 24, 36 and 60.
        boolean strikeWindow = inWindow(age, 0, 18) || inWindow(age, 34, 52)
                || inWindow(age, 72, 82) || inWindow(age, 92, 110);
        if (strikeWindow && age % 2 == 0) {
            // Six slashes from age 92 on, five up to age 18, three otherwise. At age 40 the
            // indices 40, 41 and 42 give white, violet, violet.
            int lines = age >= 92 ? 6 : age <= 18 ? 5 : 3;
            for (int i = 0; i < lines; i++) {
                slash(level, cut, random, i + age);
            }
        } else if (age % 12 == 0) {
            slash(level, cut, random, age);
        }

        // Three accent bursts, the last at 110 on the same tick as finishCut.
        if (age == 72 || age == 96 || age == 110) {
            level.m_8767_(ParticleTypes.f_123747_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 2,
                    1.50D, 1.00D, 1.50D, 0.0D);
            level.m_8767_(ParticleTypes.f_123813_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 10,
                    cut.radius * 0.45D, 1.80D, cut.radius * 0.45D, 0.05D);
            ring(level, cut.center, cut.radius * 0.92D, age * 0.07D, WHITE);
        }
    }

    private static void finishCut(ServerLevel level, ActiveCut cut) {
        MinecraftServer server = level.m_7654_();
        ServerPlayer owner = server.m_6846_().m_11259_(cut.ownerId);
        // With the owner offline or in another level, it returns before both damage and the
        // closing particles.
        if (owner == null || owner.m_9236_() != level) return;

        // Box spans the radius horizontally and 3 blocks up and down from the center.
        AABB area = new AABB(cut.center, cut.center).m_82377_(cut.radius, 3.0D, cut.radius);
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                entity -> entity != owner && entity.m_6084_() && !owner.m_7307_(entity));
        for (LivingEntity target : targets) {
            // Damage is credited to the owner as a player attack, followed by two effects lasting
            // 28 and 120 ticks.
            target.m_6469_(owner.m_269291_().m_269075_(owner), cut.damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 28, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1));
        }

        level.m_8767_(ParticleTypes.f_123747_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 4,
                2.0D, 1.2D, 2.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_235902_, cut.center.f_82479_, cut.center.f_82480_, cut.center.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    private static boolean inWindow(int value, int start, int end) {
        return value >= start && value <= end;
    }

    private static void slash(ServerLevel level, ActiveCut cut, Random random, int index) {
        Vec3 offset = randomShell(random, cut.radius, 2.4D);
        Vec3 start = cut.center.m_82549_(offset);
        Vec3 opposite = offset.m_82490_(-1.0D);
        Vec3 end = cut.center.m_82520_(opposite.f_82479_ + spread(random, 3.5D),
                opposite.f_82480_ + spread(random, 2.2D),
                opposite.f_82481_ + spread(random, 3.5D));
        ParticleOptions color = switch (index % 5) {
            case 0 -> WHITE;
            case 1, 2 -> VIOLET;
            default -> AZURE;
        };
        drawLine(level, start, end, color, 0.42D);
        if (index % 4 == 0) {
            drawLine(level, start.m_82520_(0.0D, 0.09D, 0.0D), end.m_82520_(0.0D, 0.09D, 0.0D), WHITE, 0.55D);
        }
    }

    private static Vec3 randomShell(Random random, double radius, double verticalRadius) {
        double angle = random.nextDouble() * Math.PI * 2.0D;
        // Horizontal distance falls between 58% and 100% of the radius: with radius 8, that is
        // 4.64 to 8.
        double distance = radius * (0.58D + random.nextDouble() * 0.42D);
        return new Vec3(Math.cos(angle) * distance, spread(random, verticalRadius), Math.sin(angle) * distance);
    }

    private static double spread(Random random, double amount) {
        // Uniform in [-amount, amount).
        return (random.nextDouble() * 2.0D - 1.0D) * amount;
    }

    private static void drawLine(ServerLevel level, Vec3 start, Vec3 end, ParticleOptions particle, double spacing) {
        double length = start.m_82554_(end);
        // Step count is clamped to 2–58 and the loop is inclusive. A length of 10 at spacing 0.42
        // gives ceil(23.8) = 24 steps and 25 particles. A length of 30 clamps to 58 steps, so
        // particles spread wider than the spacing.
        int points = Math.max(2, Math.min(58, (int) Math.ceil(length / spacing)));
        for (int point = 0; point <= points; point++) {
            Vec3 pos = start.m_165921_(end, point / (double) points);
            level.m_8767_(particle, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    private static void ring(ServerLevel level, Vec3 center, double radius, double rotation, ParticleOptions particle) {
        int points = 54;
        for (int i = 0; i < points; i++) {
            double angle = rotation + Math.PI * 2.0D * i / points;
            // Three up-and-down waves of 0.18 around the ring.
            double y = Math.sin(angle * 3.0D) * 0.18D;
            level.m_8767_(particle, center.f_82479_ + Math.cos(angle) * radius, center.f_82480_ + y,
                    center.f_82481_ + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }
    }

    /**
     * Only age changes after construction; onServerTick advances it once per tick.
     */
    private static final class ActiveCut {
        private final ResourceKey<Level> dimension;
        private final UUID ownerId;
        private final Vec3 center;
        private final double radius;
        private final float damage;
        private final long seed;
        private int age;

        private ActiveCut(ResourceKey<Level> dimension, UUID ownerId, Vec3 center, double radius, float damage, long seed) {
            this.dimension = dimension;
            this.ownerId = ownerId;
            this.center = center;
            this.radius = radius;
            this.damage = damage;
            this.seed = seed;
        }
    }
}
