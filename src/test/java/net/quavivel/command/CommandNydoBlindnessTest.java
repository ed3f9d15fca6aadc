/*
 * Runs /nydoblindness as the started player, checking NydoBlindness, DojutsuFatigue and the chat
 * report. Full blindness and eye fatigue are given in seconds and stored as ticks at 20 per
 * second, so 5 seconds becomes 100 ticks and 10 becomes 200. An eye command needs an eye dojutsu
 * in the named slot, and clear resets the figures to zero.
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
import net.quavivel.system.DojutsuFatigue;
import net.quavivel.system.NydoBlindness;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /nydoblindness: full blindness and eye fatigue debt, reported and cleared; an empty eye slot is refused. */
class CommandNydoBlindnessTest {
    private ServerPlayer steve;
    private CompoundTag saved;

    @BeforeEach
    void start() {
        steve = ServerLauncher.start().player();
        saved = steve.getPersistentData().m_6426_();
    }

    @AfterEach
    void restore() {
        // Blindness is cleared through NydoBlindness before the persistent data is wiped and
        // restored.
        NydoBlindness.clear(steve);
        CompoundTag data = steve.getPersistentData();
        new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
        data.m_128391_(saved);
    }

    @Test
    void blindnessAndEyeFatigueAreAppliedReportedAndCleared() {
        // mistake: no eye in the left slot
        List<String> out = ServerLauncher.runCommand("/nydoblindness eye left 10");
        // With nothing in the left eye slot, the command fails with the no_eye message naming the
        // left eye.
        assertTrue(out.contains("[Steve] [failure] command.quavivel.blindness.no_eye[command.quavivel.eye.left]"), out.toString());

        ServerLauncher.runCommand("/nydoblindness full 5");
        assertEquals(100, NydoBlindness.remainingTicks(steve));
        // A Mangekyo Sharingan item is inserted into the dojutsu slots so the left eye holds a
        // dojutsu that can take fatigue.
        DojutsuSlotInventory.insert(steve, new ItemStack(ModItems.MANGEKYO_SHARINGAN_HELMET.get()), true);
        ServerLauncher.runCommand("/nydoblynes eye left 10");
        assertEquals(200, DojutsuFatigue.remainingTicks(DojutsuSlotInventory.getEyeDojutsu(steve, DojutsuSlotInventory.Eye.LEFT)));
        // The report gives seconds, not ticks: the 100 blindness ticks show as 5 and the 200
        // fatigue ticks as 10.
        assertEquals(List.of("[Steve] command.quavivel.blindness.report[5, 10, 10]"), ServerLauncher.runCommand("/nydoblindness"));

        ServerLauncher.runCommand("/nydoblindness clear");
        assertEquals(0, NydoBlindness.remainingTicks(steve));
        // After clear, every figure in the report is 0.
        assertEquals(List.of("[Steve] command.quavivel.blindness.report[0, 0, 0]"), ServerLauncher.runCommand("/nydoblindness"));
    }
}
