package net.quavivel.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /nydotutorial: a ninja's tutorial is reported, skipped and resumed; a player who is no ninja is refused. */
class NydoTutorialSystemTest {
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
    }

    @Test
    void nydotutorialFollowsTheNinjasTutorial() {
        ServerLauncher.runCommand("/ninja xp set 0");
        // mistake: no ninja, no tutorial
        assertEquals(List.of("[Steve] tutorial.quavivel.command.not_ninja"), ServerLauncher.runCommand("/nydotutorial skip"));

        // a ninja from the start (what the start-as-ninja option grants) with battle XP
        steve.getPersistentData().m_128379_("quavivel:start_as_ninja_granted", true);
        ServerLauncher.runCommand("/ninja xp add 10");
        List<String> out = ServerLauncher.runCommand("/nydotutorial");
        assertTrue(out.contains("[Steve] tutorial.quavivel.command.status.active[tutorial.quavivel.stage."
                + NydoTutorialSystem.getStage(steve).id() + ".title]"), out.toString());
        assertTrue(ServerLauncher.runCommand("/nydotutorial skip").contains("[Steve] tutorial.quavivel.command.skipped"));
        assertTrue(ServerLauncher.runCommand("/nydotutorial status").contains("[Steve] tutorial.quavivel.command.status.skipped"));
        assertTrue(ServerLauncher.runCommand("/nydotutorial explain").contains("[Steve] tutorial.quavivel.command.use_resume"));
        assertTrue(ServerLauncher.runCommand("/nydotutorial resume").contains("[Steve] tutorial.quavivel.command.resumed"));
        assertTrue(NydoTutorialSystem.isActive(steve));
    }
}
