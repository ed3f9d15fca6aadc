/*
 * Runs the /clan command for the started player and checks both its chat output and ClanData. Each
 * test takes a snapshot of the player's persistent data first and restores it afterwards, so the
 * clan set here does not leak into other tests.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.system.clan.ClanData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /clan: set, get, clear and list the blood clan; an unknown clan id is refused. */
class CommandClanTest {
    private ServerPlayer steve;
    private CompoundTag saved;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        // Taken before each test; restore() puts it back.
        saved = steve.getPersistentData().m_6426_();
    }

    @AfterEach
    void restore() {
        CompoundTag data = steve.getPersistentData();
        // The keys go into a list first, because removing them while walking the tag's own key
        // collection would change that collection mid-iteration. Once all are removed, the
        // snapshot is merged back.
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(saved);
    }

    @Test
    void clanSetGetClearAndList() {
        List<String> out = ServerLauncher.runCommand("/clan set uchiha");
        // The assigned message carries the id, the display name and the player.
        assertTrue(out.contains("[Steve] command.quavivel.clan.assigned[uchiha, Uchiha Clan, Steve]"), out.toString());
        assertEquals("uchiha", ClanData.getClanId(steve));
        out = ServerLauncher.runCommand("/clan get");
        assertTrue(out.contains("[Steve] command.quavivel.clan.info[Steve, uchiha, Uchiha Clan, canon, [katon], sharingan]"), out.toString());
        // The list answers in one line, in which uchiha and uzumaki appear side by side.
        assertTrue(ServerLauncher.runCommand("/clan list").get(0).contains("uchiha, uzumaki"));

        // mistake: an unknown clan leaves the player's clan as it was
        out = ServerLauncher.runCommand("/clan set nope");
        assertTrue(out.contains("[Steve] command.quavivel.clan.unknown[nope]"), out.toString());
        assertEquals("uchiha", ClanData.getClanId(steve));

        ServerLauncher.runCommand("/clan clear");
        // Clear leaves no clan id at all, and get then answers with the none message.
        assertNull(ClanData.getClanId(steve));
        assertTrue(ServerLauncher.runCommand("/clan get").contains("[Steve] command.quavivel.clan.none[Steve]"));
    }
}
