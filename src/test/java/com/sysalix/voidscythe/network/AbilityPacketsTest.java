package com.sysalix.voidscythe.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.v6.network.HollowMaskToggleMessage;
import com.sysalix.voidscythe.v6.network.V6Network;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Key and ability messages sent through the program's channels reach the held item of the sending
 * player on the server.
 */
class AbilityPacketsTest {
    private ServerPlayer steve;

    @BeforeEach
    void start() {
        // Each test gets the player from start() again.
        steve = ServerLauncher.start().player();
    }

    @AfterEach
    void cleanUp() {
        // Both hands are emptied after every test, because the second test fills the off hand.
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        steve.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @Test
    void abilityMessagesActOnTheSendersHeldItem() {
        ItemStack trumpet = new ItemStack(ModItems.ANGEL_TRUMPET.get());
        LegendaryAbilityItem item = (LegendaryAbilityItem) trumpet.m_41720_();
        steve.m_21008_(InteractionHand.MAIN_HAND, trumpet);
        // This is the index of the last ability, which -1 must wrap to.
        int last = item.getAbilityCount(trumpet) - 1;

        // The trumpet wraps the index: -1 (sent as a var-int) selects the last ability.
        List<String> out = printed(() -> VoidScytheMod.NETWORK.sendToServer(new AbilitySelectPacket(-1)));
        assertEquals(last, item.getSelectedAbilityIndex(trumpet));
        assertTrue(out.contains("[Steve] " + item.getAbilityName(trumpet, last)), out.toString());

        // The swap key steps on from the last ability back to the first.
        out = printed(() -> VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.swap()));
        assertEquals(0, item.getSelectedAbilityIndex(trumpet));
        assertTrue(out.contains("[Steve] " + item.getAbilityName(trumpet, 0)), out.toString());

        // A gated legendary item answers Steve, who is not on the access list, with the denial.
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EXPLOSION_CONDENSATION_STAFF.get()));
        // The staff is gated, so even the key packet ends in the denial rather than a move.
        out = printed(() -> VoidScytheMod.NETWORK.sendToServer(AbilityKeyPacket.primary()));
        assertTrue(out.contains("[Steve] You are not attuned to this legendary weapon."), out.toString());

        // The expansion's channel: the mask key of a player who never awakened Hollowfication.
        out = printed(() -> V6Network.CHANNEL.sendToServer(new HollowMaskToggleMessage(false)));
        assertTrue(out.contains("[Steve] Use a Hogyoku to awaken Hollowfication first."), out.toString());
    }

    @Test
    void selectionGoesToTheFirstHandWithAbilities() {
        // A main-hand item with no ability list is passed over; the off-hand trumpet is selected.
        ItemStack trumpet = new ItemStack(ModItems.ANGEL_TRUMPET.get());
        LegendaryAbilityItem item = (LegendaryAbilityItem) trumpet.m_41720_();
        steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.EBONY.get()));
        steve.m_21008_(InteractionHand.OFF_HAND, trumpet);
        // The trumpet storing 3 shows the packet skipped the main-hand item and reached the off
        // hand.
        VoidScytheMod.NETWORK.sendToServer(new AbilitySelectPacket(3));
        assertEquals(3, item.getSelectedAbilityIndex(trumpet));
    }

    private static List<String> printed(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // System.out has already been put back to the original stream, so this echoes the capture
        // to the real output.
        System.out.print(text);
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }
}
