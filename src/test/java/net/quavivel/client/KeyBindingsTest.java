/*
 * Runs the client tick of KeyBindings against a started client and server. A press of the
 * combat-mode key, seen by a client tick and followed by a server tick, toggles the player's
 * combat mode and sends a chat line naming the new state. The skill-tree key opens the Taijutsu
 * skill tree screen, which fills its node buttons on a later tick.
 */
package net.quavivel.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.combat.client.TaijutsuSkillTreeScreen;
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

    /**
     * Holds the combat key down across one client tick and one server tick and captures the output
     * of both. The server tick is where the toggle and its chat line become visible. The key is
     * then released so the next press starts clean.
     */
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
        // The message names the new state: if combat mode was on before, the press turns it off
        // and the key ends in disabled.
        assertTrue(out.contains("[Steve] chattext.quavivel.nycombat." + (before ? "disabled" : "enabled")), out.toString());

        // A second press toggles back, so the test leaves the mode as it found it.
        press();
        assertEquals(before, NYCombatManager.getState(player).isEnabled());
    }

    @Test
    void skillTreeKeyOpensTheTreeAndItsTickFillsItFromTheServersReply() throws ReflectiveOperationException {
        KeyBindings.TAIJUTSU_SKILL_TREE.m_7249_(true);
        ServerLauncher.clientTick();
        KeyBindings.TAIJUTSU_SKILL_TREE.m_7249_(false);
        // This second tick comes after the key is released and gives the opened screen the tick in
        // which its nodes are filled.
        ServerLauncher.clientTick();
        Screen screen = client.minecraft().f_91080_;
        assertInstanceOf(TaijutsuSkillTreeScreen.class, screen);
        // nodeButtons is private, so it is read by reflection; a non-empty map shows the tree was
        // filled.
        Field nodes = TaijutsuSkillTreeScreen.class.getDeclaredField("nodeButtons");
        nodes.setAccessible(true);
        assertFalse(((Map<?, ?>) nodes.get(screen)).isEmpty());
        client.minecraft().m_91152_(null);
    }
}
