/*
 * Drives the arena lifecycle with console commands: create a test arena, list it, inspect it,
 * force-close it, and clean it up. The record from ArenaSavedData is read directly to follow its
 * phase. The test ticks the server until the arena is ACTIVE and then until it is terminal. On the
 * way it checks that the owner moved between dimensions and that the arena floor was built and
 * then removed.
 */
package com.sysalix.voidscythe.v6.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /arena test, list, inspect, force-close and cleanup typed on the console. */
class ArenaCommandsTest {
    @Test
    void arenaCommandsCreateListInspectCloseAndCleanUpAnArena() {
        MinecraftServer server = ServerLauncher.start().server();
        // Creating an arena prints exactly one line, and that line ends in the new arena's id.
        List<String> created = ServerLauncher.runCommand("/arena test");
        assertEquals(1, created.size(), created.toString());
        assertTrue(created.get(0).startsWith("[Steve] Created test arena #"), created.toString());
        // The id is the text after the fixed prefix, so a line ending "#7" gives id 7.
        long id = Long.parseLong(created.get(0).substring("[Steve] Created test arena #".length()));
        ArenaRecord record = ArenaSavedData.get(server).get(id);
        assertEquals("test", record.type);
        // The launcher's player was registered as a participant under its UUID.
        assertTrue(record.participants.containsKey(ServerLauncher.start().player().m_20148_()));

        List<String> list = ServerLauncher.runCommand("/arena list");
        // The list header shows the total number of saved records, not only this test's arena.
        assertEquals("[Steve] Arena records: " + ArenaSavedData.get(server).records().size(), list.get(0));
        assertTrue(list.stream().anyMatch(line -> line.startsWith("[Steve] #" + id + " test ") && line.endsWith("participants=1")), list.toString());
        List<String> inspect = ServerLauncher.runCommand("/arena inspect " + id);
        assertTrue(inspect.get(0).startsWith("[Steve] #" + id + " test ") && inspect.get(0).contains("failure="), inspect.toString());

        // An id 1000 past the new one has no record, so inspect answers with a single failure
        // line.
        assertEquals(List.of("[Steve] [failure] Unknown arena #" + (id + 1000)), ServerLauncher.runCommand("/arena inspect " + (id + 1000)));

        // The owner goes into the arena dimension onto the floor it builds, and force-close brings him back.
        ServerPlayer steve = ServerLauncher.start().player();
        ServerLevel arena = server.m_129880_(ArenaManager.ARENA_LEVEL);
        // Ticks up to 200 times and stops early once the arena is ACTIVE or terminal, so a failed
        // start ends the loop instead of waiting out all ticks.
        for (int i = 0; i < 200 && record.phase != ArenaPhase.ACTIVE && !record.terminal(); i++) ServerLauncher.tick();
        // Passing record.failure as the message shows why the arena did not activate.
        assertEquals(ArenaPhase.ACTIVE, record.phase, record.failure);
        assertSame(arena, steve.m_9236_());
        // The floor is checked at y 64 in the arena's centre column.
        BlockPos floor = new BlockPos(record.centerX, 64, record.centerZ);
        // The block check must fail here and pass after closing, showing the floor was built and
        // then removed.
        assertFalse(arena.m_8055_(floor).m_60795_());
        ServerLauncher.runCommand("/arena force-close " + id);
        // Force-close runs over later ticks, so the loop waits up to 200 ticks for a terminal
        // phase.
        for (int i = 0; i < 200 && !record.terminal(); i++) ServerLauncher.tick();
        assertEquals(ArenaPhase.COMPLETE, record.phase, record.failure);
        assertSame(server.m_129783_(), steve.m_9236_());
        assertTrue(arena.m_8055_(floor).m_60795_());
        steve.m_21195_(MobEffects.f_19611_);
        ServerLauncher.runCommand("/arena cleanup " + id);
        // After cleanup the record is gone from the saved data.
        assertNull(ArenaSavedData.get(server).get(id));
    }
}
