/*
 * Runs /narutoadmin from the console. One test reads and sets the level's world-damage switch and
 * turns it back on in finally. The other grants admin flight to Steve, checks that a tick restores
 * flight after it is switched off, then removes it. After removal, flight is left at whatever
 * Steve's game mode gives.
 */
package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /narutoadmin worlddamage and flight typed on the console. */
class NarutoAdminCommandTest {
    @Test
    void worldDamageSwitchIsReadAndSet() {
        ServerLevel level = ServerLauncher.start().level();
        try {
            // The query just echoes the current switch, so the expected text is built from the
            // same switch.
            assertEquals(List.of("[Steve] Naruto world damage: " + (NarutoAdminSystem.worldDamageEnabled(level) ? "on" : "off")),
                    ServerLauncher.runCommand("/narutoadmin worlddamage"));
            // The message and the switch read afterwards must both report off.
            assertEquals(List.of("[Steve] Naruto world damage turned off."), ServerLauncher.runCommand("/narutoadmin worlddamage false"));
            assertFalse(NarutoAdminSystem.worldDamageEnabled(level));
        } finally {
            // In finally, so world damage is back on even if an assertion failed.
            ServerLauncher.runCommand("/narutoadmin worlddamage true");
        }
        assertTrue(NarutoAdminSystem.worldDamageEnabled(level));
    }

    @Test
    void flightIsGrantedKeptAcrossTicksAndRemoved() {
        ServerPlayer steve = ServerLauncher.start().player();
        // Naming only Steve makes the reported count exactly 1.
        assertTrue(ServerLauncher.runCommand("/narutoadmin flight Steve true").contains("[Steve] Admin flight granted to 1 player(s)."));
        assertTrue(steve.getPersistentData().m_128471_(NarutoAdminSystem.FLIGHT_TAG));
        // Turns the flight field off by hand to see whether the tick handler puts it back.
        steve.m_150110_().f_35936_ = false;
        ServerLauncher.tick();
        assertTrue(steve.m_150110_().f_35936_, "the tick handler puts admin flight back");

        assertTrue(ServerLauncher.runCommand("/narutoadmin flight Steve false").contains("[Steve] Admin flight removed from 1 player(s)."));
        // Removal deletes the flag key, not just sets it to false.
        assertFalse(steve.getPersistentData().m_128441_(NarutoAdminSystem.FLIGHT_TAG));
        // After removal, flight is on only if either of the two mode checks on Steve is true, so
        // the command leaves no admin flight behind.
        assertEquals(steve.m_7500_() || steve.m_5833_(), steve.m_150110_().f_35936_);
    }
}
