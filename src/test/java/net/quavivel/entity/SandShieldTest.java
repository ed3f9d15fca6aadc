/*
 * Builds a shield around a cow summoner and checks it through its life. It spawns with a max
 * health of 100. An arrow owned by a zombie and placed inside it is gone after one tick. A hit
 * from its summoner is refused while the same hit from the zombie gets through. Once the summoner
 * is removed, the shield is gone by the next tick.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A shield (sand shield on EntityShieldBase): stops foreign projectiles, ignores its summoner's blows, falls apart without it. */
class SandShieldTest {
    @Test
    void shieldStopsProjectilesAndFallsWithItsSummoner() {
        ServerLevel level = ServerLauncher.start().level();
        Cow summoner = EntityType.f_20557_.m_20615_(level);
        Zombie zombie = EntityType.f_20501_.m_20615_(level);
        summoner.m_6034_(7300.0D, 100.0D, 7000.0D);
        zombie.m_6034_(7306.0D, 100.0D, 7000.0D);
        summoner.m_20242_(true);
        zombie.m_20242_(true);
        level.m_7967_(summoner);
        level.m_7967_(zombie);
        EntitySandShield.EC shield = new EntitySandShield.EC(summoner);
        Arrow arrow = new Arrow(level, zombie);
        try {
            shield.m_20242_(true);
            assertTrue(level.m_7967_(shield));
            assertEquals(100.0F, shield.m_21233_()); // EntityShieldBase's set, given by the attribute event
            ServerLauncher.tick();

            // Half a block off the summoner's spot, so the arrow starts inside the shield; its
            // owner is the zombie, which makes it a foreign projectile.
            arrow.m_6034_(7300.5D, 100.5D, 7000.0D);
            arrow.m_20242_(true);
            level.m_7967_(arrow);
            ServerLauncher.tick();
            assertTrue(arrow.m_213877_(), "a foreign projectile inside the shield is stopped");

            // Both calls deal the same 5 damage and differ only in the entity behind the source,
            // so the false/true pair pins the refusal on the summoner alone.
            assertFalse(shield.m_6469_(level.m_269111_().m_269333_(summoner), 5.0F));
            assertTrue(shield.m_6469_(level.m_269111_().m_269333_(zombie), 5.0F));
            // The zombie's hit must have lowered health from the 100 checked above.
            assertTrue(shield.m_21223_() < 100.0F);

            summoner.m_146870_();
            ServerLauncher.tick();
            assertTrue(shield.m_213877_(), "the shield falls apart without its summoner");
        } finally {
            // Every entity is removed here even when an assertion failed, so none of them stays in
            // the level.
            shield.m_146870_();
            summoner.m_146870_();
            zombie.m_146870_();
            arrow.m_146870_();
        }
    }
}
