package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.client.renderer.RenderAcidParticle;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.Test;

/**
 * The program started as a client, as -Dforge.dist=CLIENT does: the mods are constructed on Dist.CLIENT, so V6Bootstrap
 * runs QuavivelClient.register. The build runs this test in a JVM of its own.
 */
class QuavivelClientStartTest {
    @Test
    void clientStartGivesTheNinjaEntitiesTheirRenderers() {
        // Set before the launcher starts, so the mods are constructed on Dist.CLIENT. The value
        // persists for the JVM, which is why this test gets its own.
        FMLEnvironment.dist = Dist.CLIENT;
        ServerLauncher.start();
        ServerLauncher.ClientHandle client = ServerLauncher.startClient();
        assertInstanceOf(RenderAcidParticle.class, client.minecraft().m_91290_().f_114362_.get(ModEntities.ACID_PARTICLE.get()));
    }
}
