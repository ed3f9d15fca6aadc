/*
 * Defines a tougher zombie variant: its attribute builder extends the base zombie's, its target
 * setup inserts a player goal at priority 2 that matches only players with a bonded profile in
 * SymbioteTracker, and each successful attack spawns a tendril whip.
 */
package com.solrilor.symbiote.entity;

import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteStrain;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Infected zombie: a zombie with tougher stats that also targets bonded
 * hosts, and lashes out with a tendril whip when its attack lands
 * ({@link #m_7327_}).
 */
public class InfectedZombieEntity extends Zombie {
    /**
     * Passed to spawnWhip as the whip's lifetime in ticks.
     */
    private static final int WHIP_LIFETIME_TICKS = 18;

    public InfectedZombieEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_34328_() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 30.0D)
                .m_22268_(Attributes.f_22281_, 5.0D)
                .m_22268_(Attributes.f_22279_, 0.20D)
                .m_22268_(Attributes.f_22278_, 0.20D)
                .m_22268_(Attributes.f_22284_, 4.0D);
    }

    @Override
    protected void m_6878_() {
        super.m_6878_();
        // move every target goal at priority 2 or lower one step down and put bonded-host targeting at 2
        List<WrappedGoal> shifted = f_21346_.m_148105_().stream()
                .filter(w -> w.m_26012_() >= 2)
                .toList();
        // The snapshot list is built before removal, so removing goals does not change the
        // collection being streamed.
        shifted.forEach(w -> f_21346_.m_25363_(w.m_26015_()));
        f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(
                this, Player.class, 10, true, false,
                InfectedZombieEntity::isBondedHost));
        // Each wrapper still holds its old priority, so a goal at 2 returns at 3 and one at 4
        // returns at 5, leaving slot 2 to the host goal.
        shifted.forEach(w -> f_21346_.m_25352_(w.m_26012_() + 1, w.m_26015_()));
    }

    private static boolean isBondedHost(LivingEntity target) {
        // Rejects non-players and players not in a ServerLevel, so the tracker is never queried
        // for them.
        if (!(target instanceof Player player)) return false;
        if (!(player.m_9236_() instanceof ServerLevel server)) return false;
        SymbioteProfile profile = SymbioteTracker.get(server).peek(player.m_20148_());
        // A missing profile (null from peek) means the player is not targeted.
        return profile != null && profile.stage.isBonded();
    }

    @Override
    public boolean m_7327_(Entity target) {
        boolean hit = super.m_7327_(target);
        // The whip is spawned only when the attack landed, f_46443_ is false and the target is
        // living.
        if (hit && !this.m_9236_().f_46443_ && target instanceof LivingEntity living) {
            TendrilFxEntity.spawnWhip(this.m_9236_(), this, living, WHIP_LIFETIME_TICKS,
                    SymbioteStrain.GUARDIAN);
        }
        // The superclass result is returned unchanged, so the whip never affects whether the hit
        // counts.
        return hit;
    }
}
