/*
 * Spawns two cows one block apart and casts an earth sandwich from one of them at its own
 * position. After 30 ticks, the other cow must have lost health while the caster still has all 10.
 * The finally block removes the sandwich and both cows even when an assert fails.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The earth sandwich (doton): catches and crushes what stands in it, not its caster. */
class EarthSandwichTest {
    @Test
    void sandwichAtTheCastersFeetSparesTheCaster() {
        ServerLevel level = ServerLauncher.start().level();
        Cow caster = EntityType.f_20557_.m_20615_(level);
        Cow victim = EntityType.f_20557_.m_20615_(level);
        caster.m_6034_(7900.0D, 100.0D, 7000.0D);
        // The victim stands one block along x from the caster, next to a sandwich of size 2.0
        // placed where the caster stands.
        victim.m_6034_(7901.0D, 100.0D, 7000.0D);
        for (Cow cow : new Cow[] {caster, victim}) {
            cow.m_20242_(true);
            level.m_7967_(cow);
        }
        EntityEarthSandwich.EC sandwich = new EntityEarthSandwich.EC(caster, caster.m_20182_(), 2.0F);
        try {
            level.m_7967_(sandwich);
            // 30 ticks give the sandwich time to act. A cow starts at 10 health, so any value
            // below 10 shows it took damage.
            for (int i = 0; i < 30; i++) ServerLauncher.tick();
            assertTrue(victim.m_21223_() < 10.0F, "what stands in it is crushed");
            // Exactly 10 means the caster lost no health at all.
            assertEquals(10.0F, caster.m_21223_(), "the caster is not caught by his own jutsu");
        } finally {
            sandwich.m_146870_();
            caster.m_146870_();
            victim.m_146870_();
        }
    }
}
