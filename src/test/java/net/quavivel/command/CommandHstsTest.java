package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** /hsts: reset_blocked clears only the blocked hand-seal list, reset clears both; an unknown player is refused. */
class CommandHstsTest {
    private final ServerPlayer steve = ServerLauncher.start().player();

    @AfterEach
    void cleanUp() {
        steve.getPersistentData().m_128473_("quavivel_hsts");
    }

    @Test
    void hstsResetsTheHandSealTrainingState() {
        CompoundTag hsts = new CompoundTag();
        hsts.m_128359_("learned", "katon");
        hsts.m_128359_("blocked", "suiton");
        steve.getPersistentData().m_128365_("quavivel_hsts", hsts);

        assertTrue(ServerLauncher.runCommand("/hsts reset_blocked").contains("[Steve] command.quavivel.hsts.reset_blocked[Steve]"));
        CompoundTag now = steve.getPersistentData().m_128469_("quavivel_hsts");
        assertFalse(now.m_128441_("blocked"));
        assertTrue(now.m_128441_("learned"));

        // mistake: an unknown player
        assertTrue(ServerLauncher.runCommand("/hsts reset Nobody").contains("[Steve] [failure] No player was found"));
        assertTrue(steve.getPersistentData().m_128469_("quavivel_hsts").m_128441_("learned"));

        assertTrue(ServerLauncher.runCommand("/hsts reset").contains("[Steve] command.quavivel.hsts.reset[Steve]"));
        assertTrue(steve.getPersistentData().m_128469_("quavivel_hsts").m_128456_());
    }
}
