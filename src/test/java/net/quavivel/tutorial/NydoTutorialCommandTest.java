/*
 * Walks /nydotutorial through its states using the exact chat replies. Before the player is a
 * ninja, status reports waiting and skip is refused with not_ninja. After /ninja unlock the
 * tutorial is active on the ninja-card stage. It can then be skipped, reported as skipped,
 * answered with use_resume for explain, and resumed. A skipped tutorial that is restarted is
 * active again at NINJA_CARD, and the only reply is restarted. The finally block passes the
 * ninjaachievement advancement's "unlocked" criterion to m_135998_ and rebuilds the persistent
 * data.
 */
package net.quavivel.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** /nydotutorial: refused to a player who is no ninja; a ninja's tutorial is reported, skipped, resumed and restarted. */
class NydoTutorialCommandTest {
    @Test
    void nydotutorialFollowsTheNinjasTutorial() {
        ServerPlayer steve = ServerLauncher.start().player();
        CompoundTag saved = steve.getPersistentData().m_6426_();
        try {
            // With no argument the command reports status. Before unlock that status is waiting
            // rather than a refusal.
            assertEquals(List.of("[Steve] tutorial.quavivel.command.status.waiting"), ServerLauncher.runCommand("/nydotutorial"));
            assertEquals(List.of("[Steve] tutorial.quavivel.command.not_ninja"), ServerLauncher.runCommand("/nydotutorial skip"));

            ServerLauncher.runCommand("/ninja unlock");
            // The active status names the current stage by its title key, here the ninja-card
            // stage.
            assertEquals(List.of("[Steve] tutorial.quavivel.command.status.active[tutorial.quavivel.stage.ninja_card.title]"),
                    ServerLauncher.runCommand("/nydotutorial"));
            assertTrue(ServerLauncher.runCommand("/nydotutorial skip").contains("[Steve] tutorial.quavivel.command.skipped"));
            assertFalse(NydoTutorialSystem.isActive(steve));
            assertEquals(List.of("[Steve] tutorial.quavivel.command.status.skipped"), ServerLauncher.runCommand("/nydotutorial status"));
            // While skipped, explain does not explain anything; it points the player to resume.
            assertEquals(List.of("[Steve] tutorial.quavivel.command.use_resume"), ServerLauncher.runCommand("/nydotutorial explain"));
            assertTrue(ServerLauncher.runCommand("/nydotutorial resume").contains("[Steve] tutorial.quavivel.command.resumed"));
            assertTrue(NydoTutorialSystem.isActive(steve));

            // restart brings a skipped tutorial back to its first stage, without announcing it again
            ServerLauncher.runCommand("/nydotutorial skip");
            // The reply must be exactly one restarted line, so no stage announcement is expected
            // with it.
            assertEquals(List.of("[Steve] tutorial.quavivel.command.restarted"), ServerLauncher.runCommand("/nydotutorial restart"));
            assertTrue(NydoTutorialSystem.isActive(steve));
            assertEquals(NydoTutorialStage.NINJA_CARD, NydoTutorialSystem.getStage(steve));
        } finally {
            // /ninja unlock worked through the "unlocked" criterion of quavivel:ninjaachievement.
            // Clearing persistent data alone would leave that advancement state behind.
            steve.m_8960_().m_135998_(steve.f_8924_.m_129889_().m_136041_(new ResourceLocation("quavivel", "ninjaachievement")), "unlocked");
            CompoundTag data = steve.getPersistentData();
            new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
            data.m_128391_(saved);
        }
    }
}
