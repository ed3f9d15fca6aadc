/*
 * Runs /sage from the console against the shared player. It checks the help line and a status line
 * built from Steve's health and ChakraSystem energy. It checks that talk and stop set and clear a
 * persistent flag. Finally it checks that both use and select give only the denial line to a
 * player off the access list.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /sage typed on the console: help, status, conversation mode, and a cast refused by LegendaryAccess. */
class GreatSageCommandTest {
    /**
     * The persistent-data key that records whether conversation mode is on.
     */
    private static final String CONVERSATION = "voidscythe:GreatSageConversation";

    @Test
    void sageAnswersStatusTogglesConversationAndRefusesAnUnlistedPlayer() {
        ServerPlayer steve = ServerLauncher.start().player();
        assertTrue(ServerLauncher.runCommand("/sage").get(0).startsWith("[Steve] 《Great Sage》 I can converse with you"));
        List<String> status = ServerLauncher.runCommand("/sage status");
        // Rebuilds the status line from live values, with health to one decimal and energy as
        // integers, so 20 of 20 health reads "Vitality 20.0/20.0". Locale.ROOT keeps the decimal
        // point a dot.
        assertTrue(status.get(0).startsWith(String.format(Locale.ROOT, "[Steve] 《Great Sage》 Vitality %.1f/%.1f. Energy %d/%d.",
                steve.m_21223_(), steve.m_21233_(), ChakraSystem.current(steve), ChakraSystem.maximum(steve))), status.toString());

        ServerLauncher.runCommand("/sage talk");
        assertTrue(steve.getPersistentData().m_128471_(CONVERSATION));
        ServerLauncher.runCommand("/sage stop");
        assertFalse(steve.getPersistentData().m_128471_(CONVERSATION));

        // Steve is not on the LegendaryAccess list, so every cast or selection is denied.
        assertEquals(List.of("[Steve] You are not attuned to this legendary weapon."), ServerLauncher.runCommand("/sage use hollow purple"));
        assertEquals(List.of("[Steve] You are not attuned to this legendary weapon."), ServerLauncher.runCommand("/sage select hollow purple"));
        // Clears the flag so conversation mode does not carry into other tests on the shared
        // player.
        steve.getPersistentData().m_128473_(CONVERSATION);
    }
}
