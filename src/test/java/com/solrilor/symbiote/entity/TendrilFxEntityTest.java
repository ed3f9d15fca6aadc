/*
 * Infects a zombie with the Hunter strain, lets it hit a cow and finds the resulting whip entity
 * by its source. It checks the whip's target and strain, then moves the host. After one tick the
 * whip's Y must match the host's m_20188_ value, and fourteen ticks later the whip must report
 * itself removed.
 */
package com.solrilor.symbiote.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solrilor.symbiote.tracker.SymbioteStrain;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The whip an infected host's hit makes: from the host to what it hit, in its strain, following the host for its lifetime. */
class TendrilFxEntityTest {
    @Test
    void aHostsHitWhipsFromItToItsVictimUntilTheLifetimeEnds() {
        ServerLevel level = ServerLauncher.start().level();
        Zombie hostMob = EntityType.f_20501_.m_262496_(level, new BlockPos(900, 64, 900), MobSpawnType.COMMAND);
        Cow cow = EntityType.f_20557_.m_262496_(level, new BlockPos(901, 64, 900), MobSpawnType.COMMAND);
        // Calling infect directly, instead of relying on the spawn chance, keeps the test
        // independent of the config.
        WildHost.infect(hostMob, SymbioteStrain.HUNTER, level.m_46467_());
        try {
            hostMob.m_7327_(cow);
            // Filtering on getSource ignores whips from other hosts that may share the level.
            TendrilFxEntity whip = level.allEntities().stream().filter(e -> e instanceof TendrilFxEntity fx && fx.getSource() == hostMob)
                    .map(TendrilFxEntity.class::cast).findFirst().orElseThrow();
            assertSame(cow, whip.getTarget());
            assertEquals(SymbioteStrain.HUNTER, whip.getStrain());

            hostMob.m_6034_(903.5, 64, 900.5);
            ServerLauncher.tick();
            assertEquals(hostMob.m_20188_(), whip.m_20186_(), 1e-6, "the whip follows its source");
            // Fifteen ticks in all, counting the one above, must reach the end of the whip's
            // lifetime.
            for (int i = 0; i < 14; i++) ServerLauncher.tick();
            assertTrue(whip.m_213877_(), "the whip ends with its lifetime");
        } finally {
            // Removal sits in finally so the host and cow leave the level even when an assertion
            // fails.
            hostMob.m_146870_();
            cow.m_146870_();
        }
    }
}
