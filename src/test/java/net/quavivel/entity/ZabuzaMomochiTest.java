/*
 * Spawns a ninja mob from its registered type and checks its setup: a float goal at priority 0, an
 * avoid-entity goal, an attack of 10, and being an ally of a second mob of its type but not of a
 * zombie. It then places the ninja beside the zombie and checks that the zombie is a valid target.
 * Next it drops the ninja below its critical health and has the zombie hit it. The next tick must
 * take the zombie off its targets and leave it with no target.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.Test;

/** A ninja mob from its registered type: its goals and attributes, its team, and the low-health flight from its attacker. */
class ZabuzaMomochiTest {
    @Test
    void ninjaHasItsGoalsAndFleesItsAttackerWhenNearlyDead() {
        ServerLevel level = ServerLauncher.start().level();
        EntityZabuzaMomochi.EntityCustom zabuza = ModEntities.ZABUZA_MOMOCHI.get().m_20615_(level);
        EntityZabuzaMomochi.EntityCustom other = ModEntities.ZABUZA_MOMOCHI.get().m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        try {
            // Goal priority 0 is the first slot, so the float goal is checked both for its
            // presence and for where it sits in the order.
            assertTrue(zabuza.f_21345_.m_148105_().stream().anyMatch(w -> w.m_26012_() == 0 && w.m_26015_() instanceof FloatGoal));
            assertTrue(zabuza.f_21345_.m_148105_().stream().map(WrappedGoal::m_26015_).anyMatch(g -> g instanceof AvoidEntityGoal));
            assertEquals(10.0D, zabuza.m_21133_(Attributes.f_22281_));
            // Two instances of the same registered type, so the ally check rests on the team they
            // share.
            assertTrue(zabuza.m_7307_(other), "ninjas of one team are allies");
            assertFalse(zabuza.m_7307_(zombie));

            zabuza.m_6034_(7200.0D, 100.0D, 7000.0D);
            zombie.m_6034_(7203.0D, 100.0D, 7000.0D);
            zabuza.m_20242_(true);
            zombie.m_20242_(true);
            level.m_7967_(zabuza);
            level.m_7967_(zombie);
            // One tick in the level before the first target check, so the ninja has been ticked at
            // least once.
            ServerLauncher.tick();
            assertTrue(zabuza.isValidNinjaTarget(zombie));

            // 2.5 of a max of 20 is 12.5%, under the 15% line; the hit that follows makes the
            // check in the next tick see a critical ninja.
            zabuza.m_21153_(2.5F); // under 15% of 20: the critical fallback
            assertTrue(zabuza.m_6469_(level.m_269111_().m_269333_(zombie), 1.0F));
            assertTrue(zabuza.m_21223_() < 2.5F);
            ServerLauncher.tick();
            // After the hit and one tick, the attacker counts as one to avoid rather than one to
            // fight.
            assertFalse(zabuza.isValidNinjaTarget(zombie), "the attacker goes on the avoid list");
            // Fleeing also clears the current target instead of leaving the zombie set.
            assertNull(zabuza.m_5448_());
        } finally {
            zabuza.m_146870_();
            zombie.m_146870_();
        }
    }
}
