/*
 * Sends JutsuWheelMessage with a JutsuWheelTarget captured from the off hand. The choice must land
 * on the off-hand stack and leave the main-hand stack of the same item untouched. When the off
 * hand is then switched to a different jutsu item, a second message with the old target must leave
 * the new stack on the first jutsu of its list. The player is created as a field for each test
 * instance, and both hands are emptied after each test.
 */
package net.quavivel.network;

import static org.junit.jupiter.api.Assertions.assertSame;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.item.ItemIryoJutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuWheelTarget;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The jutsu wheel's choice travels with its target (hand and item id) and lands on that stack only. */
class JutsuWheelMessageTest {
    private final ServerPlayer steve = ServerLauncher.start().player();

    @AfterEach
    void cleanUp() {
        steve.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        steve.m_21008_(InteractionHand.OFF_HAND, ItemStack.f_41583_);
    }

    @Test
    void wheelSelectsOnTheCapturedStackAndRejectsAChangedOne() {
        ItemStack main = new ItemStack(V6Items.IRYO_JUTSU.get());
        ItemStack off = new ItemStack(V6Items.IRYO_JUTSU.get());
        steve.m_21008_(InteractionHand.MAIN_HAND, main);
        steve.m_21008_(InteractionHand.OFF_HAND, off);
        // Both hands hold the same item type, so getCurrentJutsu is read per stack. This lets the
        // two assertions tell which stack the choice reached.
        ItemJutsu.Base item = (ItemJutsu.Base) off.m_41720_();

        JutsuWheelTarget target = JutsuWheelTarget.capture(steve, InteractionHand.OFF_HAND);
        // Index 3 selects MEDMODE on the off-hand stack. The main-hand stack still reports
        // HEALING, so the choice reached only the captured hand.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuWheelMessage(3, target));
        assertSame(ItemIryoJutsu.MEDMODE, item.getCurrentJutsu(off));
        assertSame(ItemIryoJutsu.HEALING, item.getCurrentJutsu(main));

        // The off hand now holds another jutsu item: the stale choice is dropped.
        ItemStack other = new ItemStack(V6Items.SHOTON.get());
        steve.m_21008_(InteractionHand.OFF_HAND, other);
        // `target` was captured while the off hand held the medical item. Index 2 is sent against
        // a hand that now holds another item, and the assertion expects that stack to stay on
        // element 0 of its jutsu list.
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuWheelMessage(2, target));
        ItemJutsu.Base shoton = (ItemJutsu.Base) other.m_41720_();
        assertSame(shoton.getJutsuList().get(0), shoton.getCurrentJutsu(other));
    }
}
