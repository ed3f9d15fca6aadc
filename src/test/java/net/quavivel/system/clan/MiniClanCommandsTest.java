/*
 * Runs /nyclan commands as the player and checks both the chat replies and the stored clan state.
 * With ninja XP at 0, a blood clan can be set but creating a mini-clan is refused. After 10 XP is
 * added, the create, info and salir commands work, and an unknown blood clan is refused while the
 * old one is kept. Each test saves the persistent data first. Afterwards it makes the player leave
 * any mini-clan in ClanSavedData and rebuilds the persistent data from the saved copy.
 */
package net.quavivel.system.clan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /nyclan: a ninja with a blood clan creates, inspects and leaves a mini-clan; a non-ninja and unknown blood clans are refused. */
class MiniClanCommandsTest {
    private ServerPlayer steve;
    private CompoundTag saved;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        saved = steve.getPersistentData().m_6426_();
    }

    @AfterEach
    void restore() {
        // Mini-clan membership lives in ClanSavedData rather than in the player's persistent data,
        // so it has to be left separately. Restoring the persistent data alone would not undo it.
        ClanSavedData.get(steve.m_20194_()).salir(steve.m_20148_());
        CompoundTag data = steve.getPersistentData();
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(saved);
    }

    @Test
    void nyclanCreatesInspectsAndLeavesAMiniClan() {
        // XP 0 is the refused case for creating a mini-clan. The blood clan can still be set at
        // this level.
        ServerLauncher.runCommand("/ninja xp set 0");
        ServerLauncher.runCommand("/nyclan blood set uzumaki");
        assertEquals("uzumaki", ClanData.getClanId(steve));
        // mistake: only a ninja may found a mini-clan
        assertTrue(ServerLauncher.runCommand("/nyclan create Leaf Squad").contains("[Steve] command.quavivel.nyclan.need_ninja"));

        // Adding 10 XP is enough for the same create command to succeed.
        ServerLauncher.runCommand("/ninja xp add 10");
        List<String> out = ServerLauncher.runCommand("/nyclan create Leaf Squad");
        assertTrue(out.contains("[Steve] command.quavivel.nyclan.created[Leaf Squad]"), out.toString());
        assertEquals("Leaf Squad", ClanSavedData.get(steve.m_20194_()).getMiniClanOf(steve.m_20148_()).nombre);
        out = ServerLauncher.runCommand("/nyclan info");
        // Only the first reply line is checked, and only up to its fourth argument, so the rest of
        // the info line is free to vary.
        assertTrue(out.get(0).startsWith("[Steve] command.quavivel.nyclan.info[Leaf Squad, 1, 15, "), out.toString());

        assertTrue(ServerLauncher.runCommand("/nyclan salir").contains("[Steve] command.quavivel.nyclan.left"));
        assertNull(ClanSavedData.get(steve.m_20194_()).getMiniClanOf(steve.m_20148_()));
        assertTrue(ServerLauncher.runCommand("/nyclan info").contains("[Steve] command.quavivel.nyclan.not_in"));
        // mistake: an unknown blood clan leaves the player's as it was
        assertTrue(ServerLauncher.runCommand("/nyclan sangre set nope").contains("[Steve] command.quavivel.nyclan.blood.unknown[nope]"));
        assertEquals("uzumaki", ClanData.getClanId(steve));
    }
}
