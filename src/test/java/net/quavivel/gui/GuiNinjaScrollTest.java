/*
 * Presses the learn button of a sealing scroll for a player who owns no yoton item and has 50
 * ninja xp. It then checks three things: a yoton item can be found on the player, the sealing
 * jutsu is enabled on it, and the scroll in the main hand is used up. The cleanup puts the player
 * back as before: empty hand, every yoton item found is emptied, and persistent data is restored
 * from a snapshot.
 */
package net.quavivel.gui;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemYoton;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.network.QuavivelNetwork;

import org.junit.jupiter.api.Test;

/** A scroll's learn button: a ninja without the jutsu item gets one with the jutsu learned. */
class GuiNinjaScrollTest {
    @Test
    void learningWithoutTheJutsuItemGivesItWithTheJutsu() {
        ServerPlayer steve = ServerLauncher.start().player();
        // A copy of the persistent data taken before the test, which the finally block restores in
        // full.
        CompoundTag saved = steve.getPersistentData().m_6426_();
        ItemJutsu.Base yoton = (ItemJutsu.Base) ModItems.YOTON.get();
        try {
            // Gives the player the ninja xp the scroll's learn step is checked against.
            ServerLauncher.runCommand("/ninja xp add 50");
            steve.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SCROLL_SEALING_4_SYMBOLS.get()));
            // Button 0 of the sealing scroll's GUI id is the learn button; the message goes
            // through the same handler a client would use.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new GuiNinjaScroll.GUIButtonPressedMessage(GuiScrollSealing4Symbols.GUIID, 0));

            JutsuPouchInventory.StackRef given = JutsuPouchInventory.findFirst(steve, yoton);
            assertNotNull(given, "the yoton item is given");
            assertTrue(yoton.isJutsuEnabled(given.get(), ItemYoton.FUUIN), "the sealing jutsu is learned on it");
            assertTrue(steve.m_21205_().m_41619_(), "the scroll is used up");
        } finally {
            steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            // findAll may return more than one reference, and each is emptied so no yoton item is
            // left behind.
            for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(steve, yoton)) ref.set(ItemStack.f_41583_);
            CompoundTag data = steve.getPersistentData();
            // The keys are copied into a list first, so removing them does not change the set
            // being walked.
            new ArrayList<>(data.m_128431_()).forEach(data::m_128473_);
            // Merged into the now-empty tag, which leaves exactly the data held before the test.
            data.m_128391_(saved);
        }
    }
}
