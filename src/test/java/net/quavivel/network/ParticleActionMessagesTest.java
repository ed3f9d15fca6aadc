/*
 * Places two cows in the air beside the player, one 10 blocks east and one 1000, sends the same
 * burning ash or acid spit message for each by entity id, and expects only the near cow to be
 * affected. Each test removes both cows in finally.
 */
package net.quavivel.network;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModEffects;

import org.junit.jupiter.api.Test;

/** A burning ash or acid spit hit reported by Steve's client: it lands only where his particles can be. */
class ParticleActionMessagesTest {
    /**
     * JUnit builds a new instance for each test method, so this field is fetched again for every
     * test.
     */
    private final ServerPlayer steve = ServerLauncher.start().player();

    private Cow cowAt(double east) {
        Cow cow = new Cow(EntityType.f_20557_, steve.m_9236_());
        cow.m_21557_(true);
        cow.m_20242_(true);
        // The cow is also 10 blocks above the player, so the near one sits about 14.1 blocks away
        // (sqrt(10² + 10²)) and the far one about 1000.
        cow.m_6034_(steve.m_20185_() + east, steve.m_20186_() + 10.0D, steve.m_20189_());
        steve.m_9236_().m_7967_(cow);
        return cow;
    }

    @Test
    void burningAshIgnitesOnlyACowWithinParticleRange() {
        Cow near = cowAt(10.0D), far = cowAt(1000.0D);
        try {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new ParticleActionMessages.BurningAshMessage(near.m_19879_(), 0.0F));
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new ParticleActionMessages.BurningAshMessage(far.m_19879_(), 0.0F));
            assertTrue(near.m_6060_(), "the ash did not ignite the cow next to Steve");
            assertFalse(far.m_6060_(), "the ash ignited a cow a thousand blocks away");
        } finally {
            near.m_146870_();
            far.m_146870_();
        }
    }

    @Test
    void acidSpitCorrodesOnlyACowWithinParticleRange() {
        Cow near = cowAt(10.0D), far = cowAt(1000.0D);
        try {
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new ParticleActionMessages.AcidSpitMessage(near.m_19879_(), 100, 0));
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new ParticleActionMessages.AcidSpitMessage(far.m_19879_(), 100, 0));
            // m_21023_ is true once the effect is among the cow's active effects, so this checks
            // that the message added corrosion.
            assertTrue(near.m_21023_(ModEffects.CORROSION.get()), "the acid did not reach the cow next to Steve");
            assertFalse(far.m_21023_(ModEffects.CORROSION.get()), "the acid reached a cow a thousand blocks away");
        } finally {
            near.m_146870_();
            far.m_146870_();
        }
    }
}
