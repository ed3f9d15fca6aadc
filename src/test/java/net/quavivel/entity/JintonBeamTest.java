/*
 * Fires a jinton beam of range 10 from one cow toward a second cow standing 6 blocks ahead. The
 * test checks three phases in order. First the beam reaches its full length but does no harm while
 * charging. Then it hurts the target and spares the shooter. Finally it removes itself and leaves
 * the level's entity list. Each waiting loop is capped, so a beam that never fires or never ends
 * fails its assert instead of hanging the test.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A beam (jinton on EntityBeamBase): held at its shooter, stretched through creatures to its range, harmless until charged. */
class JintonBeamTest {
    @Test
    void beamChargesThenHitsWhatItCrossesAndEnds() {
        ServerLevel level = ServerLauncher.start().level();
        Cow shooter = EntityType.f_20557_.m_20615_(level);
        Cow target = EntityType.f_20557_.m_20615_(level);
        shooter.m_7678_(7600.0D, 100.0D, 7000.0D, -90.0F, 0.0F); // facing +x
        // The target stands 6 blocks ahead of the shooter, inside the beam's 10-block range.
        target.m_6034_(7606.0D, 100.0D, 7000.0D);
        for (Cow cow : new Cow[] {shooter, target}) {
            cow.m_20242_(true);
            cow.m_21557_(true);
            level.m_7967_(cow);
        }
        EntityJintonBeam beam = new EntityJintonBeam(shooter, 10.0F);
        try {
            assertTrue(level.m_7967_(beam));
            ServerLauncher.tick();
            // The length is the full 10 even though the cow stands at 6, so the beam does not stop
            // at creatures.
            assertEquals(10.0F, beam.getBeamLength(), 1.0E-3F, "the beam passes through the cow to its full range");
            assertEquals(10.0F, target.m_21223_(), "no harm while charging");
            // The loop ticks until the target is hurt, with a cap of 60 ticks.
            for (int i = 0; i < 60 && target.m_21223_() >= 10.0F; i++) ServerLauncher.tick();
            assertTrue(target.m_21223_() < 10.0F, "the charged beam hurts what it crosses");
            assertEquals(10.0F, shooter.m_21223_());
            // Up to 30 more ticks are allowed for the beam to end.
            for (int i = 0; i < 30 && !beam.m_213877_(); i++) ServerLauncher.tick();
            assertTrue(beam.m_213877_(), "the beam ends after its firing time");
            assertFalse(level.allEntities().contains(beam));
        } finally {
            beam.m_146870_();
            shooter.m_146870_();
            target.m_146870_();
        }
    }
}
