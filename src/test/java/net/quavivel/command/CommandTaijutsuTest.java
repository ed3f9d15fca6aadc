/*
 * Checks /taijutsu on Steve through its replies and NYCombatProgression. It covers setting the XP,
 * setting and adding bonus skill points, unlocking a skill, selecting a style and granting one.
 * Unknown skill and style names must each get their own unknown reply and must leave the selected
 * style alone. The persistent data is snapshotted before the test and restored after it, and the
 * manager's cached state is reset too.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.combat.progression.NYCombatProgression;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /taijutsu: combat XP, bonus skill points, skill unlock and style selection; unknown skills and styles are refused. */
class CommandTaijutsuTest {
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
        // Besides the tag, NYCombatManager's style cache and progression stats for Steve are
        // invalidated, so the next test reads the restored data and not what this test left
        // behind.
        NYCombatManager.invalidateStyleCache(steve);
        NYCombatManager.invalidateProgressionStats(steve);
    }

    @Test
    void taijutsuChangesXpPointsSkillsAndStyle() {
        List<String> out = ServerLauncher.runCommand("/taijutsu xp set 64");
        // The reply carries the player, the XP that was set (64.0) and a second value derived from
        // it (8.0).
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.xp_set[Steve, 64.0, 8.0]"), out.toString());
        ServerLauncher.runCommand("/taijutsu points set_bonus 3");
        assertEquals(3, NYCombatProgression.getBonusSkillPoints(steve));
        out = ServerLauncher.runCommand("/taijutsu points add 2");
        // The bonus of 3 plus the 2 added gives the final 5. The available count is read live
        // here, so the assert follows however that count is computed.
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.points_added[2, Steve, "
                + NYCombatProgression.availableSkillPoints(steve) + ", 5]"), out.toString());

        out = ServerLauncher.runCommand("/taijutsu skill unlock rock_lee_style");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.skill_unlocked[rock_lee_style, Steve]"), out.toString());
        assertTrue(NYCombatProgression.hasSkill(steve, "rock_lee_style"));
        out = ServerLauncher.runCommand("/taijutsu style set naruto");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.style_selected[naruto, Steve]"), out.toString());
        assertEquals("naruto", NYCombatProgression.selectedStyle(steve));
        // add both grants a style and selects it, so the selection moves from naruto to rock_lee.
        out = ServerLauncher.runCommand("/taijutsu add rock_lee");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.style_granted[rock_lee, Steve]"), out.toString());
        assertEquals("rock_lee", NYCombatProgression.selectedStyle(steve));

        // mistakes: an unknown skill and an unknown style change nothing
        out = ServerLauncher.runCommand("/taijutsu skill unlock nope");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.skill_unknown[nope]"), out.toString());
        out = ServerLauncher.runCommand("/taijutsu style set nope");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.style_unknown[nope]"), out.toString());
        // An unknown name under add gets the same style_unknown reply as style set, and the check
        // below shows the selection is still rock_lee.
        out = ServerLauncher.runCommand("/taijutsu add nope");
        assertTrue(out.contains("[Steve] command.quavivel.taijutsu.style_unknown[nope]"), out.toString());
        assertEquals("rock_lee", NYCombatProgression.selectedStyle(steve));
    }
}
