/*
 * Runs /nystats as the started player to set, add and summarise the ninja battle XP pool and the
 * taijutsu XP pool, checking the chat output and PlayerTracker. Each shown level is the square
 * root of its XP with two decimals: 20 gives 4.47, 25 gives 5.00 and 36 gives 6.00. Persistent
 * data is saved before the test and restored after it.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.progression.NYCombatProgression;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /nystats (registered because its subscriber names the mod that loads it): changes both XP pools and reads them back. */
class CommandNyStatsTest {
    private ServerPlayer steve;
    private CompoundTag saved;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        saved = steve.getPersistentData().m_6426_();
    }

    @AfterEach
    void restore() {
        CompoundTag data = steve.getPersistentData();
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(saved);
        // Runs only after the data is restored, so it acts on the restored XP rather than this
        // test's values.
        NYCombatManager.invalidateProgressionStats(steve);
    }

    @Test
    void nystatsSetsAddsAndSummarisesBothXpPools() {
        List<String> out = ServerLauncher.runCommand("/nystats ninja set 20");
        assertTrue(out.contains("[Steve] command.quavivel.nystats.ninja_set[Steve, 20.0, 4.47]"), out.toString());
        out = ServerLauncher.runCommand("/nystats ninja add 5");
        // The add message reports the signed change, the new total 20 + 5 = 25 and its level.
        assertTrue(out.contains("[Steve] command.quavivel.nystats.ninja_added[+5.0, Steve, 25.0, 5.00]"), out.toString());
        assertEquals(25.0, PlayerTracker.getBattleXp(steve), 1e-9);
        out = ServerLauncher.runCommand("/nystats taijutsu set 36");
        assertTrue(out.contains("[Steve] command.quavivel.nystats.taijutsu_set[Steve, 36.0, 6.00]"), out.toString());

        out = ServerLauncher.runCommand("/nystats");
        // The summary starts with a header line, and each pool follows on its own indented line.
        assertEquals("[Steve] command.quavivel.nystats.header[Steve]", out.get(0), out.toString());
        assertTrue(out.contains("[Steve]   command.quavivel.nystats.ninja[25.0, 5.00]"), out.toString());
        // The taijutsu line also names the selected style and the free skill points. Both are read
        // from NYCombatProgression, so the check holds whatever their values are.
        assertTrue(out.contains("[Steve]   command.quavivel.nystats.taijutsu[36.0, 6.00, "
                + NYCombatProgression.selectedStyle(steve) + ", " + NYCombatProgression.availableSkillPoints(steve) + "]"), out.toString());

    }
}
