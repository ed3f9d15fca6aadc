package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.client.vfx.NydoVfxEngine;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * /test particles nydo …: each effect is sent to the player's client, whose VFX engine takes it on its next tick.
 * No effect definitions ship with this build (there are no assets), so the engine counts each arrival as dropped.
 */
class CommandNydoParticlesTest {
    @BeforeAll
    static void startClient() {
        // The client ticks once before any test, so the first count starts from an engine that has
        // already run.
        ServerLauncher.startClient();
        ServerLauncher.clientTick();
    }

    @AfterAll
    static void stopClient() {
        ServerLauncher.stopClient();
    }

    /**
     * Counts the rise in dropped triggers, so drops left from earlier commands do not matter. With
     * no assets, every arrival is dropped.
     */
    private static long triggersReachingTheClient(String command) {
        long before = NydoVfxEngine.get().diagnostics().droppedTriggers();
        ServerLauncher.runCommand(command);
        // The engine takes effects only on its next tick, so the count is read after one.
        ServerLauncher.clientTick();
        return NydoVfxEngine.get().diagnostics().droppedTriggers() - before;
    }

    @Test
    void particleCommandsSendTheirEffectsToThePlayer() {
        assertEquals(1, triggersReachingTheClient("/test particles nydo amaterasu"));
        // stress 3 sends three effects, each counted on arrival.
        assertEquals(3, triggersReachingTheClient("/test particles nydo stress 3"));
        assertEquals(1, triggersReachingTheClient("/test particles nydo hit"));
        // A trailing number does not add triggers; one effect still arrives.
        assertEquals(1, triggersReachingTheClient("/test particles nydo effect quavivel:katon_impact 2.5"));
    }
}
