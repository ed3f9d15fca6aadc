/*
 * Fires a tailed-beast bomb from a cow facing +x at a second cow ten blocks ahead, then follows it
 * tick by tick. The bomb must be in the level at once and must be more than one block further
 * along after the first tick. It must then be gone within twenty more ticks. The target must be
 * hurt, while the shooter's health stays at 10.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A scalable projectile (the tailed beast bomb) flies along its shot, hits the first entity on its way and bursts. */
class TailBeastBallTest {
    @Test
    void bombFliesHitsTheTargetAndSparesTheShooter() {
        ServerLevel level = ServerLauncher.start().level();
        Cow shooter = EntityType.f_20557_.m_20615_(level);
        Cow target = EntityType.f_20557_.m_20615_(level);
        EntityTailedBeast.EntityTailBeastBall ball = null;
        try {
            shooter.m_7678_(7100.0D, 100.0D, 7000.0D, -90.0F, 0.0F); // facing +x
            target.m_6034_(7110.0D, 100.0D, 7000.0D);
            shooter.m_20242_(true);
            target.m_20242_(true);
            level.m_7967_(shooter);
            level.m_7967_(target);

            // The test relies only on the returned ball being in the level straight away; its
            // other two arguments are passed as they stand.
            ball = EntityTailedBeast.EntityTailBeastBall.spawn(shooter, 1.0F, 8.0F);
            assertTrue(level.allEntities().contains(ball));
            double startX = ball.m_20185_();
            ServerLauncher.tick();
            assertTrue(ball.m_20185_() > startX + 1.0D, "the bomb moves along its shot");
            // The loop ends as soon as the ball is removed, so 20 ticks is a cap rather than a
            // fixed wait.
            for (int i = 0; i < 20 && !ball.m_213877_(); i++) ServerLauncher.tick();
            assertTrue(ball.m_213877_(), "the bomb bursts on impact");
            assertTrue(target.m_21223_() < 10.0F, "the target took the blast");
            // The shooter stands in the blast's path from the start, so a health still equal to 10
            // shows the bomb spares it.
            assertEquals(10.0F, shooter.m_21223_());
        } finally {
            shooter.m_146870_();
            target.m_146870_();
            // The ball stays null if spawn threw, and then there is nothing to remove.
            if (ball != null) ball.m_146870_();
        }
    }
}
