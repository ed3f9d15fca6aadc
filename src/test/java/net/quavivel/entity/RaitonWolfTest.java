package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A summon (raiton wolf on EntitySummonAnimal): turns on whoever targets its summoner, bites, and goes when the summoner dies. */
class RaitonWolfTest {
    @Test
    void summonDefendsItsSummonerAndVanishesWithIt() {
        ServerLevel level = ServerLauncher.start().level();
        Cow summoner = EntityType.f_20557_.m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        summoner.m_6034_(7400.0D, 100.0D, 7000.0D);
        zombie.m_6034_(7401.5D, 100.0D, 7000.0D);
        summoner.m_20242_(true);
        zombie.m_20242_(true);
        level.m_7967_(summoner);
        level.m_7967_(zombie);
        EntityRaitonWolf.EC wolf = new EntityRaitonWolf.EC(summoner);
        try {
            assertTrue(wolf.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof MeleeAttackGoal));
            assertTrue(wolf.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof HurtByTargetGoal));
            wolf.m_20242_(true);
            level.m_7967_(wolf);
            ServerLauncher.tick();
            assertFalse(wolf.m_6469_(level.m_269111_().m_269333_(summoner), 5.0F), "the summoner's blow is friendly");

            zombie.m_6710_(summoner);
            ServerLauncher.tick();
            assertSame(zombie, wolf.m_5448_(), "the summon takes on its summoner's threat");
            for (int i = 0; i < 40 && !zombie.m_21023_(MobEffects.f_19597_); i++) ServerLauncher.tick();
            assertTrue(zombie.m_21223_() < 20.0F);
            assertTrue(zombie.m_21023_(MobEffects.f_19597_), "the raiton bite slows");

            summoner.m_21153_(0.0F);
            ServerLauncher.tick();
            assertTrue(wolf.m_213877_(), "the summon goes when its summoner dies");
        } finally {
            wolf.m_146870_();
            summoner.m_146870_();
            zombie.m_146870_();
        }
    }
}
