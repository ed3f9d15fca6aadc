/*
 * Checks /susanooxp against the eye in the left dojutsu slot. With that slot empty, get must fail
 * and name the left eye. After a Mangekyo Sharingan helmet is inserted, add and set change the
 * mastery XP held on that slot's item stack, which SusanooMastery reads back. The persistent data
 * is snapshotted before the test and restored after it, the same way the other command tests do
 * it.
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
import net.quavivel.susanoo.SusanooMastery;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /susanooxp: Susanoo mastery XP on the eye in a dojutsu slot; with no Sharingan there it is refused. */
class CommandSusanooXpTest {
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
    void susanooXpChangesTheEyesMastery() {
        // mistake: no Sharingan in the left eye slot
        List<String> out = ServerLauncher.runCommand("/susanooxp get left");
        assertTrue(out.contains("[Steve] [failure] command.quavivel.susanooxp.no_eye[command.quavivel.susanooxp.eye.left]"), out.toString());

        DojutsuSlotInventory.insert(steve, new ItemStack(ModItems.MANGEKYO_SHARINGAN_HELMET.get()), true);
        // No eye is named in this command, yet the 40 XP is found on the left eye's stack read
        // below.
        ServerLauncher.runCommand("/susanooxp add 40");
        ItemStack eye = DojutsuSlotInventory.getEyeDojutsu(steve, DojutsuSlotInventory.Eye.LEFT);
        assertEquals(40, SusanooMastery.getXp(eye));
        // The stack is fetched again instead of reusing eye, so the check sees whatever the slot
        // holds after set.
        out = ServerLauncher.runCommand("/susanooxp set 0 left");
        assertEquals(0, SusanooMastery.getXp(DojutsuSlotInventory.getEyeDojutsu(steve, DojutsuSlotInventory.Eye.LEFT)));
        // Only the last reply line is checked, and only its start: action set and the left eye
        // must lead it, while the values that follow are left open.
        assertTrue(out.get(out.size() - 1).startsWith("[Steve] command.quavivel.susanooxp.report[command.quavivel.susanooxp.action.set, command.quavivel.susanooxp.eye.left, "), out.toString());
    }
}
