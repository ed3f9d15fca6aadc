package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /test particles nydo …: the Nydo fire and taijutsu effects are sent in front of the player; out-of-range counts are refused. */
class CommandNydoParticlesTest {
    @Test
    void particleCommandsPlayTheirEffects() {
        assertEquals(List.of("[Steve] command.quavivel.test.fire[Amaterasu, 1]"), ServerLauncher.runCommand("/test particles nydo amaterasu"));
        assertEquals(List.of("[Steve] command.quavivel.test.fire[Katon, 3]"), ServerLauncher.runCommand("/test particles nydo stress 3"));
        assertEquals(List.of("[Steve] command.quavivel.test.taijutsu_hit"), ServerLauncher.runCommand("/test particles nydo hit"));
        assertEquals(List.of("[Steve] command.quavivel.test.generic[quavivel:katon_impact, 2.5]"),
                ServerLauncher.runCommand("/test particles nydo effect quavivel:katon_impact 2.5"));

        // mistakes: at most 32 impacts, a scale of at most 64
        List<String> out = ServerLauncher.runCommand("/test particles nydo stress 99");
        assertTrue(out.contains("[Steve] [failure] Integer must not be more than 32, found 99"), out.toString());
        out = ServerLauncher.runCommand("/test particles nydo effect quavivel:katon_impact 100");
        assertTrue(out.contains("[Steve] [failure] Float must not be more than 64.0, found 100.0"), out.toString());
    }
}
