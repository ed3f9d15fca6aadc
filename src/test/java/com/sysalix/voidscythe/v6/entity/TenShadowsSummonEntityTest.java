package com.sysalix.voidscythe.v6.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.registry.V6Entities;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.FollowOwnerGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A Ten Shadows shikigami from its registered type: variant stats, hunting monsters, sparing and needing its summoner. */
class TenShadowsSummonEntityTest {
    @Test
    void shikigamiHuntsMonstersSparesItsSummonerAndGoesWithIt() {
        ServerLevel level = ServerLauncher.start().level();
        Cow summoner = EntityType.f_20557_.m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        TenShadowsSummonEntity dog = V6Entities.TEN_SHADOWS_SUMMON.get().m_20615_(level);
        summoner.m_6034_(7500.0D, 100.0D, 7000.0D);
        zombie.m_6034_(7502.0D, 100.0D, 7000.0D);
        dog.m_6034_(7500.5D, 100.0D, 7000.0D);
        summoner.m_20242_(true);
        zombie.m_20242_(true);
        try {
            assertTrue(dog.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof FollowOwnerGoal));
            assertTrue(dog.f_21346_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof NearestAttackableTargetGoal));
            dog.setVariant(TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE);
            assertEquals((float) TenShadowsSummonEntity.Variant.DIVINE_DOG_WHITE.health, dog.m_21223_());
            dog.setSummonedOwner(summoner);
            dog.m_20242_(true);
            level.m_7967_(summoner);
            level.m_7967_(zombie);
            level.m_7967_(dog);
            ServerLauncher.tick();
            assertFalse(dog.m_6469_(level.m_269111_().m_269333_(summoner), 5.0F), "the summoner cannot hurt it outside a trial");

            for (int i = 0; i < 80 && zombie.m_21223_() >= 20.0F; i++) ServerLauncher.tick();
            assertTrue(zombie.m_21223_() < 20.0F, "the shikigami finds and bites the monster");

            summoner.m_146870_();
            ServerLauncher.tick();
            assertTrue(dog.m_213877_(), "a shikigami whose summoner is gone is discarded");
        } finally {
            dog.m_146870_();
            summoner.m_146870_();
            zombie.m_146870_();
        }
    }
}
