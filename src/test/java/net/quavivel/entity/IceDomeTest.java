/*
 * Spawns a zombie summoner and a wolf, then places an ice dome of the zombie's on the wolf. After
 * one tick, the dome must list the wolf among the entities inside it. The wolf is then hurt by a
 * source with no attacking entity, and it must lose health. The finally block removes the dome,
 * the zombie and the wolf.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The ice dome: an occupant still takes damage that has no attacker, such as a fall. */
class IceDomeTest {
    @Test
    void occupantTakesDamageWithNoAttacker() {
        ServerLevel level = ServerLauncher.start().level();
        Zombie summoner = EntityType.f_20501_.m_20615_(level);
        Wolf occupant = EntityType.f_20499_.m_20615_(level);
        summoner.m_6034_(7403.0D, 100.0D, 7000.0D);
        occupant.m_6034_(7400.0D, 100.0D, 7000.0D);
        summoner.m_20242_(true);
        occupant.m_20242_(true);
        level.m_7967_(summoner);
        level.m_7967_(occupant);
        // The dome is placed at the wolf's x and z, at y 99.9 just under the wolf's 100, while the
        // summoner stands 3 blocks away along x.
        EntityIceDome.EC dome = new EntityIceDome.EC(summoner, 7400.0D, 99.9D, 7000.0D);
        try {
            dome.m_20242_(true);
            assertTrue(level.m_7967_(dome));
            // One tick runs before getEntitiesInside is checked.
            ServerLauncher.tick();
            assertTrue(dome.getEntitiesInside().contains(occupant));

            float before = occupant.m_21223_();
            // The source carries no attacker, and this 2.0 must lower the wolf's health rather
            // than be stopped by the dome.
            occupant.m_6469_(level.m_269111_().m_268989_(), 2.0F);
            assertTrue(occupant.m_21223_() < before, "a fall hurts the occupant, not the dome");
        } finally {
            dome.m_146870_();
            summoner.m_146870_();
            occupant.m_146870_();
        }
    }
}
