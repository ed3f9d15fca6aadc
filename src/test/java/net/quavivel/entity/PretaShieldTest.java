/*
 * Spawns a Preta path dome around a zombie summoner, then spawns two futon vacuums just outside
 * the dome's box on opposite x sides. One vacuum is the summoner's own and the other belongs to a
 * second zombie. After one tick, the foreign vacuum must be removed and the summoner's own must
 * remain. The finally block removes every entity the test spawned.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The Preta path dome swallows others' ninjutsu but lets its summoner's own jutsu out. */
class PretaShieldTest {
    @Test
    void summonersOwnJutsuLeavesTheDome() {
        ServerLevel level = ServerLauncher.start().level();
        Zombie summoner = EntityType.f_20501_.m_20615_(level);
        Zombie other = EntityType.f_20501_.m_20615_(level);
        summoner.m_6034_(7600.0D, 100.0D, 7000.0D);
        // The other zombie stands 30 blocks along z, well away from the dome.
        other.m_6034_(7600.0D, 100.0D, 7030.0D);
        summoner.m_20242_(true);
        other.m_20242_(true);
        level.m_7967_(summoner);
        level.m_7967_(other);
        EntityPretaShield.EntityCustom dome = new EntityPretaShield.EntityCustom(summoner);
        // Both vacuums use power 1.0 and differ only in who cast them.
        EntityFutonVacuum own = new EntityFutonVacuum(summoner, 1.0F);
        EntityFutonVacuum foreign = new EntityFutonVacuum(other, 1.0F);
        try {
            assertTrue(level.m_7967_(dome));
            ServerLauncher.tick();
            // both just outside the dome's box, within the 1-block rim where it swallows jutsu
            own.m_6034_(dome.m_20191_().f_82291_ + 0.6D, dome.m_20186_() + 1.0D, dome.m_20189_());
            // Each vacuum sits 0.6 beyond the dome's box, one on each x side, and one block above
            // the dome's base.
            foreign.m_6034_(dome.m_20191_().f_82288_ - 0.6D, dome.m_20186_() + 1.0D, dome.m_20189_());
            level.m_7967_(own);
            level.m_7967_(foreign);
            // The single tick after spawning decides which vacuum is removed.
            ServerLauncher.tick();
            assertTrue(foreign.m_213877_(), "another's jutsu is swallowed");
            assertFalse(own.m_213877_(), "the summoner's own jutsu passes out");
        } finally {
            own.m_146870_();
            foreign.m_146870_();
            dome.m_146870_();
            summoner.m_146870_();
            other.m_146870_();
        }
    }
}
