/*
 * Shoots the ball from a floating cow toward a second cow 10 blocks along +x and ticks the server
 * until the ball is gone or 20 ticks pass; the foe must have lost health, the ball must be
 * removed, and the owner must still be at 10 health.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** A truth-seeking ball shot from its owner's ring leaves the ring, flies and erases the foe in its path. */
class TruthSeekerBallTest {
    @Test
    void shotBallHitsTheFoeInItsPath() {
        ServerLevel level = ServerLauncher.start().level();
        Cow owner = EntityType.f_20557_.m_20615_(level);
        Cow foe = EntityType.f_20557_.m_20615_(level);
        EntityTruthSeekerBall.EntityCustom ball = null;
        try {
            owner.m_7678_(7200.0D, 100.0D, 7000.0D, -90.0F, 0.0F); // facing +x
            foe.m_6034_(7210.0D, 100.0D, 7000.0D);
            owner.m_20242_(true);
            foe.m_20242_(true);
            level.m_7967_(owner);
            level.m_7967_(foe);

            ball = new EntityTruthSeekerBall.EntityCustom(owner, 0);
            level.m_7967_(ball);
            ball.shoot(1.0D, 0.0D, 0.0D, 1.5F, 0.0F, false);
            // At 1.5 blocks a tick the ball covers 30 blocks in 20 ticks, three times the gap to
            // the foe, and the loop stops as soon as the ball is removed.
            for (int i = 0; i < 20 && !ball.m_213877_(); i++) ServerLauncher.tick();
            assertTrue(foe.m_21223_() < 10.0F, "the foe took the ball's damage, health " + foe.m_21223_());
            assertTrue(ball.m_213877_(), "the ball is spent on impact");
            assertEquals(10.0F, owner.m_21223_());
        } finally {
            owner.m_146870_();
            foe.m_146870_();
            if (ball != null) ball.m_146870_();
        }
    }
}
