/*
 * Checks /sharinganxp on Steve, using only the command replies and what SharinganProgression reads
 * back. With no natural Sharingan in the dojutsu slots, the command must fail with the
 * no_natural_eye key. Once a Sharingan helmet is inserted, add and set must move both the XP and
 * the tomoe count. A snapshot of the persistent data is taken before the test, and the AfterEach
 * hook puts it back so this test's XP does not reach the other tests.
 */
package net.quavivel.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.system.SharinganProgression;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /sharinganxp: XP on the player's own natural Sharingan promotes its tomoe; without one it is refused. */
class CommandSharinganXpTest {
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
    void sharinganXpPromotesTheNaturalEye() {
        // mistake: no natural Sharingan in the dojutsu slots
        List<String> out = ServerLauncher.runCommand("/sharinganxp add 10");
        assertTrue(out.contains("[Steve] [failure] command.quavivel.sharinganxp.failure.no_natural_eye"), out.toString());

        // The eye goes in through DojutsuSlotInventory rather than an equipment slot, since the
        // failure above is about the dojutsu slots.
        DojutsuSlotInventory.insert(steve, new ItemStack(ModItems.SHARINGAN_HELMET.get()), true);
        out = ServerLauncher.runCommand("/sharinganxp add 250");
        assertEquals(250, SharinganProgression.getXp(steve));
        assertEquals(2, SharinganProgression.getTomoe(steve));
        assertTrue(out.contains("[Steve] command.quavivel.sharinganxp.natural_eye[command.quavivel.sharinganxp.status.found]"), out.toString());
        assertTrue(out.contains("[Steve] command.quavivel.sharinganxp.stats[2, 250, 1]"), out.toString());
        // 450 is the XP still owed for the third tomoe: the 700 that tomoe needs minus the 250
        // just added.
        assertTrue(out.contains("[Steve] command.quavivel.sharinganxp.next[3, 450, 1, 700, 2]"), out.toString());

        // Setting exactly 700 reaches the third tomoe, and the reply changes from the next-step
        // message to the completion key.
        out = ServerLauncher.runCommand("/sharinganxp set 700");
        assertEquals(3, SharinganProgression.getTomoe(steve));
        assertTrue(out.contains("[Steve] command.quavivel.sharinganxp.complete"), out.toString());
    }
}
