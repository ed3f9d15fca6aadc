package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.combat.core.NYCombatManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ninja key mappings on the stand-in client, read by KeyBindings' client tick. */
class KeyBindingsTest {
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void startClient() {
        client = ServerLauncher.startClient();
    }

    @AfterAll
    static void stopClient() {
        ServerLauncher.stopClient();
    }

    private static List<String> press() {
        KeyBindings.NYCOMBAT_MODE.m_7249_(true);
        List<String> out = ServerLauncher.captureOutput(() -> {
            ServerLauncher.clientTick();
            ServerLauncher.tick();
        });
        KeyBindings.NYCOMBAT_MODE.m_7249_(false);
        return out;
    }

    @Test
    void combatModeKeyTogglesCombatModeOnTheServer() {
        assertTrue(Arrays.asList(client.minecraft().f_91066_.f_92056_).contains(KeyBindings.NYCOMBAT_MODE));
        var player = ServerLauncher.start().player();
        boolean before = NYCombatManager.getState(player).isEnabled();

        List<String> out = press();
        assertEquals(!before, NYCombatManager.getState(player).isEnabled());
        assertTrue(out.contains("[Steve] chattext.quavivel.nycombat." + (before ? "disabled" : "enabled")), out.toString());

        press();
        assertEquals(before, NYCombatManager.getState(player).isEnabled());
    }
}
