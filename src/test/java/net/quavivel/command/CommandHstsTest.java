/*
 * Checks the two reset forms of /hsts against HandSealTrainingManager state on the started player.
 * reset_blocked empties only the blocked set, while reset empties the learned set too and closes
 * an open training session.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.system.HandSealTrainingManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** /hsts: reset_blocked clears only the blocked hand seals, reset clears both lists and ends the open training session. */
class CommandHstsTest {
    /**
     * Set once per test instance. cleanUp() closes any session and removes the quavivel_hsts tag,
     * so each test starts with no training data.
     */
    private final ServerPlayer steve = ServerLauncher.start().player();

    @AfterEach
    void cleanUp() {
        HandSealTrainingManager.closeSession(steve);
        steve.getPersistentData().m_128473_("quavivel_hsts");
    }

    @Test
    void hstsResetsTheHandSealTrainingState() {
        HandSealTrainingManager.markLearned(steve, "katon");
        HandSealTrainingManager.markBlocked(steve, "suiton");

        assertTrue(ServerLauncher.runCommand("/hsts reset_blocked").contains("[Steve] command.quavivel.hsts.reset_blocked[Steve]"));
        assertFalse(HandSealTrainingManager.isBlocked(steve, "suiton"));
        // katon is still learned, so reset_blocked did not touch the learned list.
        assertEquals(Set.of("katon"), HandSealTrainingManager.getLearned(steve));

        // A session is opened only for this step, so that reset has one to close.
        HandSealTrainingManager.startSession(steve, "raiton", "Raiton", new int[] {1, 2, 3}, 5, 3);
        assertTrue(ServerLauncher.runCommand("/hsts reset").contains("[Steve] command.quavivel.hsts.reset[Steve]"));
        assertTrue(HandSealTrainingManager.getLearned(steve).isEmpty());
        assertFalse(HandSealTrainingManager.hasSession(steve));
    }
}
