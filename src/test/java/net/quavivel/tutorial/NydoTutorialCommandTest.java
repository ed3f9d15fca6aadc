package net.quavivel.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /nydotutorial restart typed on the console (status, skip, explain and resume: NydoTutorialSystemTest). */
class NydoTutorialCommandTest {
    @Test
    void restartIsRefusedToANonNinjaAndReopensASkippedTutorial() {
        ServerPlayer steve = ServerLauncher.start().player();
        CompoundTag data = steve.getPersistentData();
        CompoundTag before = data.m_6426_();
        data.m_128473_("quavivel:start_as_ninja_granted");
        data.m_128473_("battle_experience");
        data.m_128469_("PlayerPersisted").m_128473_("QuavivelTutorial");
        try {
            assertEquals(List.of("[Steve] tutorial.quavivel.command.status.waiting"), ServerLauncher.runCommand("/nydotutorial"));
            assertEquals(List.of("[Steve] tutorial.quavivel.command.not_ninja"), ServerLauncher.runCommand("/nydotutorial restart"));

            data.m_128379_("quavivel:start_as_ninja_granted", true);
            data.m_128347_("battle_experience", 10.0D);
            ServerLauncher.runCommand("/nydotutorial skip");
            assertFalse(NydoTutorialSystem.isActive(steve));
            // restart brings a skipped tutorial back to its first open stage, without announcing it again
            List<String> restarted = ServerLauncher.runCommand("/nydotutorial restart");
            assertEquals(List.of("[Steve] tutorial.quavivel.command.restarted"), restarted);
            assertTrue(NydoTutorialSystem.isActive(steve));
            assertEquals(List.of("[Steve] tutorial.quavivel.command.status.active[tutorial.quavivel.stage."
                    + NydoTutorialSystem.getStage(steve).id() + ".title]"), ServerLauncher.runCommand("/nydotutorial status"));
        } finally {
            for (String key : List.of("quavivel:start_as_ninja_granted", "battle_experience", "PlayerPersisted")) {
                if (before.m_128441_(key)) data.m_128365_(key, before.m_128423_(key)); else data.m_128473_(key);
            }
        }
    }
}
