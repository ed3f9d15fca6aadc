/*
 * Runs one move of a release type's power for a player on the server. execute dispatches on the
 * ReleaseType to makima, sunshine or almighty. Each of these picks an action by move number and
 * either calls into PowerEventHandler or DmcExpandedMoves or hits living entities found in boxes
 * around the player or along its look direction. Afterwards execute sends a particle burst at the
 * player and shows the move's name from ReleaseType.moves(). target picks the entity closest to
 * the look ray, and cooldown derives a delay from the move number alone.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.item.ReleaseType;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.LargeFireball;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class AbilityExecutor {
    private AbilityExecutor() {}

    public static boolean execute(ServerPlayer player, ReleaseType type, int move) {
        ServerLevel level = player.m_284548_();
        player.m_20154_();
        // The switch has no default, so release types other than these four run no action but
        // still get the particles and the name below.
        switch (type) {
            case MAKIMA -> makima(player, move);
            case SUNSHINE, RITA -> sunshine(player, type, move);
            case ALMIGHTY -> almighty(player, move);
        }
        level.m_8767_(type == ReleaseType.ALMIGHTY ? ParticleTypes.f_123745_ : ParticleTypes.f_123744_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 45, .8D, .8D, .8D, .08D);
        // Math.floorMod keeps the index inside moves() for out-of-range moves: with four names,
        // move 5 shows index 1 and move -1 shows index 3. An empty moves() array would throw
        // ArithmeticException here.
        player.m_5661_(Component.m_237113_(type.moves()[Math.floorMod(move, type.moves().length)]), true);
        // Returns true on every path, whether or not a move found a target.
        return true;
    }

    private static void makima(ServerPlayer player, int move) {
        // The target within 30 is looked up before the branch, so it is computed even for moves
        // that ignore it, and for move 0 it may be null. Any move above 2, or below 0, reaches
        // activateContract.
        LivingEntity locked = target(player, 30);
        if (move == 0) PowerEventHandler.toggleControl(player, locked);
        else if (move == 1) bang(player);
        else if (move == 2) PowerEventHandler.crush(player);
        else PowerEventHandler.activateContract(player);
    }

    private static void bang(ServerPlayer player) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(30));
        player.m_284548_().m_8767_(ParticleTypes.f_123813_, end.f_82479_, end.f_82480_, end.f_82481_, 8, 1.2, 1.2, 1.2, .05);
        player.m_284548_().m_8767_(ParticleTypes.f_123796_, end.f_82479_, end.f_82480_, end.f_82481_, 45, 2.0, 2.0, 2.0, .18);
        // The box around the segment only narrows the search. The two checks below keep entities
        // whose projection lies in 0..32 and whose remaining offset from the line is at most 3.
        AABB box = new AABB(start, end).m_82400_(3.0);
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_())) {
            Vec3 rel = living.m_146892_().m_82546_(start);
            double projection = rel.m_82526_(look);
            if (projection < 0 || projection > 32) continue;
            if (rel.m_82546_(look.m_82490_(projection)).m_82553_() > 3.0) continue;
            Vec3 push = living.m_20182_().m_82546_(end).m_82541_().m_82490_(7.0);
            // When the entity sits at end, the push has no direction to scale, so the .01 check
            // swaps in the look direction scaled by 7.
            if (push.m_82556_() < .01) push = look.m_82490_(7.0);
            living.m_20334_(push.f_82479_, 1.5D, push.f_82481_);
            living.m_6469_(player.m_269291_().m_269075_(player), 28.0F);
        }
    }

    private static void sunshine(ServerPlayer player, ReleaseType type, int move) {
        // slash is true for RITA move 0 and SUNSHINE move 1. The move-2 test comes first, so the
        // shared buff branch wins for both types at move 2.
        boolean slash = type == ReleaseType.RITA && move == 0 || type == ReleaseType.SUNSHINE && move == 1;
        if (type == ReleaseType.RITA && move == 2 || type == ReleaseType.SUNSHINE && move == 2) {
            int level = daylightPower(player);
            // 24 * 50 gives a duration of 1200. Amplifiers follow daylightPower: at its top value
            // of 4, this effect gets amplifier 6 and the next one gets 4.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 24 * 50, level + 2));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 24 * 50, level));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 24 * 50, 0));
        } else if (slash) {
            sunshineSlash(player, type == ReleaseType.RITA ? 20.0F : 16.0F);
        } else if (type == ReleaseType.SUNSHINE) {
            DmcExpandedMoves.cruelSun(player, move == 3 ? 105.0F : 48.0F);
        } else {
            // RITA reaches here for move 1, move 3 and any other value. The last constructor
            // argument is 14 for move 3 and 7 otherwise, and move 3 also passes look scaled by .65
            // to m_20256_.
            Vec3 look = player.m_20154_();
            LargeFireball fire = new LargeFireball(player.m_284548_(), player, look.f_82479_, look.f_82480_, look.f_82481_, move == 3 ? 14 : 7);
            if (move == 3) {
                fire.m_20256_(look.m_82490_(.65));
            }
            fire.m_6034_(player.m_20185_(), player.m_20188_(), player.m_20189_());
            player.m_284548_().m_7967_(fire);
        }
        // Every sunshine move ends with these two 240-long effects. Integer division halves the
        // power, so powers 4, 2 and 1 give the second effect amplifiers 2, 1 and 0.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 240, daylightPower(player)));
        player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 240, daylightPower(player) / 2));
        player.m_20095_();
    }

    private static void sunshineSlash(ServerPlayer player, float damage) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        for (int i = 1; i <= 20; i++) {
            Vec3 p = start.m_82549_(look.m_82490_(i));
            player.m_284548_().m_8767_(ParticleTypes.f_123766_, p.f_82479_, p.f_82480_, p.f_82481_, 1, .15, .15, .15, 0);
        }
        // The box is grown by 1.6 around the 20-block segment and used with no distance-from-line
        // check, unlike bang. A diagonal look therefore reaches anything inside that wider box.
        AABB box = new AABB(start, start.m_82549_(look.m_82490_(20))).m_82400_(1.6);
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_())) {
            living.m_6469_(player.m_269291_().m_269075_(player), damage);
            living.m_20254_(3);
        }
    }

    private static void almighty(ServerPlayer player, int move) {
        if (move == 0) {
            PowerEventHandler.alterFuture(player, 10 * 20);
            for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(40), e -> e != player && e.m_6084_())) {
                living.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0));
            }
        } else if (move == 1) {
            LivingEntity target = target(player, 50);
            if (target != null) {
                target.m_6021_(target.m_20185_(), target.m_20186_() - 4, target.m_20189_());
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 160, 9));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 160, 4));
            }
        } else if (move == 2) {
            LivingEntity target = target(player, 40);
            if (target != null) {
                // The effect collection is copied first because the loop changes the target's
                // effects while walking them. Each effect goes to the player with its amplifier
                // kept and its duration capped at 30 * 20 = 600, so a 2400-long effect arrives as
                // 600 and a 100-long one stays 100.
                for (MobEffectInstance effect : List.copyOf(target.m_21220_())) {
                    target.m_21195_(effect.m_19544_());
                    player.m_7292_(new MobEffectInstance(effect.m_19544_(), Math.min(30 * 20, effect.m_19557_()), effect.m_19564_()));
                }
                target.m_6469_(player.m_269291_().m_269425_(), 28.0F);
            }
        } else {
            for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(30), e -> e != player && e.m_6084_())) {
                living.m_6469_(player.m_269291_().m_269425_(), 45.0F);
                living.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 20 * 20, 5));
            }
            player.m_5634_(player.m_21233_());
        }
    }

    private static int daylightPower(ServerPlayer player) {
        long time = player.m_9236_().m_46468_() % 24000L;
        // For non-negative time, the value is wrapped into 0..23999. 5000 to 7000 inclusive gives
        // 4, the rest below 12000 gives 2, and 12000 and above gives 1. For example, 30000 wraps
        // to 6000 and gives 4, while 13000 gives 1.
        return time >= 5000L && time <= 7000L ? 4 : time < 12000L ? 2 : 1;
    }

    private static LivingEntity target(ServerPlayer player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 end = start.m_82549_(look.m_82490_(range));
        AABB box = new AABB(start, end).m_82400_(1.5);
        // Candidates come from the box grown by 1.5. The filter keeps those with p between 0 and
        // range and an offset from the ray no longer than the larger of .8 and m_20205_; null is
        // returned when none pass.
        return player.m_9236_().m_6443_(LivingEntity.class, box, e -> e != player && e.m_6084_()).stream()
                .filter(e -> {
                    Vec3 rel = e.m_146892_().m_82546_(start);
                    double p = rel.m_82526_(look);
                    return p >= 0 && p <= range && rel.m_82546_(look.m_82490_(p)).m_82553_() <= Math.max(.8, e.m_20205_());
                })
                .min(Comparator.comparingDouble(e -> {
                    Vec3 rel = e.m_146892_().m_82546_(start);
                    double p = rel.m_82526_(look);
                    // The off-ray term is weighted by 1000, so it decides the pick and p only
                    // breaks near ties. One entity at p 20 with term .04 scores 60 and beats
                    // another at p 5 with term .25, which scores 255.
                    return rel.m_82546_(look.m_82490_(p)).m_82556_() * 1000.0 + p;
                }))
                .orElse(null);
    }

    private static void damageArea(ServerPlayer player, double radius, float damage, DamageSource source) {
        for (LivingEntity living : player.m_9236_().m_6443_(LivingEntity.class, player.m_20191_().m_82400_(radius), e -> e != player && e.m_6084_())) {
            living.m_6469_(source, damage);
        }
    }

    /**
     * type is not read. Move 3 gives 400, move 2 gives 180, and every other value, negatives
     * included, gives 80.
     */
    public static int cooldown(ReleaseType type, int move) {
        return move == 3 ? 400 : move == 2 ? 180 : 80;
    }
}
