package com.sysalix.voidscythe.v6.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /arena test, list, inspect and cleanup typed on the console. */
class ArenaCommandsTest {
    @Test
    void arenaCommandsCreateListInspectAndCleanUpARecord() {
        MinecraftServer server = ServerLauncher.start().server();
        List<String> created = ServerLauncher.runCommand("/arena test");
        assertEquals(1, created.size(), created.toString());
        assertTrue(created.get(0).startsWith("[Steve] Created test arena #"), created.toString());
        long id = Long.parseLong(created.get(0).substring("[Steve] Created test arena #".length()));
        ArenaRecord record = ArenaSavedData.get(server).get(id);
        assertEquals("test", record.type);
        assertTrue(record.participants.containsKey(ServerLauncher.start().player().m_20148_()));

        List<String> list = ServerLauncher.runCommand("/arena list");
        assertEquals("[Steve] Arena records: " + ArenaSavedData.get(server).records().size(), list.get(0));
        assertTrue(list.stream().anyMatch(line -> line.startsWith("[Steve] #" + id + " test ") && line.endsWith("participants=1")), list.toString());
        List<String> inspect = ServerLauncher.runCommand("/arena inspect " + id);
        assertTrue(inspect.get(0).startsWith("[Steve] #" + id + " test ") && inspect.get(0).contains("failure="), inspect.toString());

        assertEquals(List.of("[Steve] [failure] Unknown arena #" + (id + 1000)), ServerLauncher.runCommand("/arena inspect " + (id + 1000)));

        // The record ends (here: no arena dimension is loaded, so it fails on its first tick); cleanup removes it.
        ServerLauncher.tick();
        assertTrue(record.terminal(), record.phase + " " + record.failure);
        ServerLauncher.runCommand("/arena cleanup " + id);
        assertNull(ArenaSavedData.get(server).get(id));
    }
}
