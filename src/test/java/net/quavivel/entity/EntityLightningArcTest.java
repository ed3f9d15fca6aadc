/*
 * Sends arc-spawn messages as the player's client would and counts the arcs that appear within 2
 * blocks of the requested point. A spark beside the player must spawn with a short life, while
 * requests placed, stretched or moving 100,000 blocks off, or carrying extra params, must spawn
 * nothing; a cosmetic arc is checked directly in the client's level.
 */
package net.quavivel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.Test;

/**
 * Arcs a client asks for: the paralysis spark it sends is spawned; one far off or long-lived is not. A cosmetic arc
 * appears in the client's own level.
 */
class EntityLightningArcTest {
    private final ServerPlayer steve = ServerLauncher.start().player();

    private List<EntityLightningArc> arcsNear(double x, double y, double z) {
        return steve.m_9236_().m_45976_(EntityLightningArc.class, new AABB(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2));
    }

    private List<EntityLightningArc> ask(double east, double length, double rise, int... params) {
        double x = steve.m_20185_() + east, y = steve.m_20186_() + 1.0D, z = steve.m_20189_();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new EntityLightningArc.SpawnLightningMessage(x, y, z, length, 0.0D, rise, 0.0D, params));
        // The lookup follows the send at once, so only arcs spawned by the time sendToServer
        // returns are counted.
        List<EntityLightningArc> arcs = arcsNear(x, y, z);
        // Found arcs are discarded, so one check's arc is not counted again by the next request at
        // the same spot.
        arcs.forEach(EntityLightningArc::m_146870_);
        return arcs;
    }

    @Test
    void aParalysisSparkNextToTheSenderIsSpawnedAndOneReachingFarOffIsNot() {
        // As ParalysisEffect sends it: 0.3 long, rising at 0.15 a tick.
        List<EntityLightningArc> near = ask(2.0D, 0.3D, 0.15D);
        assertEquals(1, near.size(), "the paralysis spark next to Steve was not spawned");
        assertTrue(near.get(0).getLifeSpan() <= 3);
        // Each later request changes one value of the near case to 100,000: first the position,
        // then the length, then the rise.
        assertEquals(0, ask(100_000.0D, 0.3D, 0.15D).size(), "an arc a hundred thousand blocks away was spawned");
        assertEquals(0, ask(2.0D, 100_000.0D, 0.15D).size(), "an arc ending a hundred thousand blocks away was spawned");
        assertEquals(0, ask(2.0D, 0.3D, 100_000.0D).size(), "an arc flying a hundred thousand blocks a tick was spawned");
    }

    @Test
    void aCosmeticArcAppearsInTheClientLevel() {
        ClientLevel level = ServerLauncher.startClient().level();
        double x = steve.m_20185_() + 2.0D, y = steve.m_20186_() + 1.0D, z = steve.m_20189_();
        EntityLightningArc.spawnAsParticleCosmetic(level, x, y, z, 0.3D, 0.0D, 0.15D, 0.0D);
        List<EntityLightningArc> arcs = level.m_45976_(EntityLightningArc.class, new AABB(x - 2, y - 2, z - 2, x + 2, y + 2, z + 2));
        arcs.forEach(EntityLightningArc::m_146870_);
        assertEquals(1, arcs.size(), "the cosmetic arc is not in the client level");
    }

    @Test
    void aClientDoesNotChooseTheArcsLife() {
        // The same near request as in the first test, so only the two extra params can make it
        // refuse.
        assertEquals(0, ask(2.0D, 0.3D, 0.15D, -1073741569, 1_000_000).size(), "an arc living a million ticks was spawned");
    }
}
