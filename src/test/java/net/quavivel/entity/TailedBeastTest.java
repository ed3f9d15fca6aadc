package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.Test;

/** A tailed beast spawned from its registered type: attributes from the event, wild fighting, the manager's hold on it. */
class TailedBeastTest {
    @Test
    void wildBeastFightsItsAttackerAndLiesDownWhenWeak() {
        ServerLevel level = ServerLauncher.start().level();
        EntityOneTail.EntityCustom beast = ModEntities.ONE_TAIL.get().m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        try {
            // the attribute event gave the type its set (a bare living entity has 20 health, 2 attack);
            // its 10000 health is held to the max-health attribute's ceiling of 1024
            assertEquals(1024.0F, beast.m_21233_());
            // Attack 80 from the event, against the bare default of 2.
            assertEquals(80.0D, beast.m_21133_(Attributes.f_22281_));
            beast.m_6034_(7000.0D, 100.0D, 7000.0D);
            zombie.m_6034_(7004.0D, 100.0D, 7000.0D);
            beast.m_20242_(true);
            zombie.m_20242_(true);
            assertTrue(level.m_7967_(beast));
            assertTrue(level.m_7967_(zombie));

            assertTrue(beast.m_6469_(level.m_269111_().m_269333_(zombie), 50.0F));
            assertEquals(982.0F, beast.m_21223_()); // 50 less what its 20 armour takes (42 gets through)
            // The attacker is the target at once, before any tick.
            assertSame(zombie, beast.m_5448_());
            // Stops once the zombie dies; capped at 40 ticks so a beast that never strikes fails.
            for (int i = 0; i < 40 && zombie.m_6084_(); i++) ServerLauncher.tick();
            assertFalse(zombie.m_6084_(), "the beast's melee blow kills the zombie");
            assertSame(beast, beast.getBijuManager().getEntity());

            // 100 of 1024 health, about 10%, must be enough after one tick to lay it face down.
            beast.m_21153_(100.0F);
            ServerLauncher.tick();
            assertTrue(beast.isFaceDown());
        } finally {
            beast.m_146870_();
            zombie.m_146870_();
        }
        // Checked after the finally block, so this tests the removal itself.
        assertNull(beast.getBijuManager().getEntity(), "a removed beast lets go of its manager");
    }
}
