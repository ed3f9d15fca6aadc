/*
 * Puts a summoner cow, a floating target cow and a clone together at about (7600, 100, 7000) and
 * runs 450 ticks by hand, with the clone striking every 20 ticks; the clone must still be present
 * at the end. Every entity is removed in finally, the clone only if it was built.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The Senninka clone: it stays while it keeps hurting its target. */
class SenninkaCloneTest {
    @Test
    void cloneHittingATargetThatNeverHitsBackOutlivesTheIdleLimit() {
        ServerLevel level = ServerLauncher.start().level();
        Cow summoner = EntityType.f_20557_.m_20615_(level);
        Cow target = EntityType.f_20557_.m_20615_(level);
        summoner.m_6034_(7600.0D, 100.0D, 7000.0D);
        target.m_6034_(7600.5D, 100.0D, 7000.0D);
        target.m_20242_(true);
        EntitySenninkaClone clone = null;
        try {
            level.m_7967_(summoner);
            level.m_7967_(target);
            clone = new EntitySenninkaClone(summoner);
            clone.m_6034_(7600.0D, 100.0D, 7000.0D);
            clone.m_20242_(true);
            clone.m_21557_(true);
            clone.m_6710_(target);
            // Hits land at i = 0, 20, ..., 440, which is 23 hits over the 450 ticks; the target is
            // healed back to full after each one, so it never dies.
            for (int i = 0; i < 450; i++) {
                if (i % 20 == 0) {
                    clone.m_7327_(target);
                    target.m_21153_(target.m_21233_());
                }
                clone.m_8119_();
                target.m_8119_();
            }
            assertFalse(clone.m_213877_(), "a clone still landing hits is not idle");
        } finally {
            if (clone != null)
                clone.m_146870_();
            summoner.m_146870_();
            target.m_146870_();
        }
    }
}
