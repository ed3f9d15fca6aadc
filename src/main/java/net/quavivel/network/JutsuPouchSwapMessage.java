/*
 * Swaps the main-hand stack with one slot of the active jutsu pouch in the player's inventory. The
 * client sends only the slot index; the server checks it, finds the pouch, rejects hand items not
 * allowed in a pouch, then exchanges the two stacks and reports the result in a message. When both
 * sides are empty nothing changes.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsuPouch;

public class JutsuPouchSwapMessage {
    private final int slot;

    public JutsuPouchSwapMessage(int slot) { this.slot = slot; }
    public JutsuPouchSwapMessage(FriendlyByteBuf buf) { this.slot = buf.m_130242_(); }
    public static void toBytes(JutsuPouchSwapMessage msg, FriendlyByteBuf buf) { buf.m_130130_(msg.slot); }

    public static void handle(final JutsuPouchSwapMessage msg, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // An index that isSlot rejects ends the request before any pouch lookup.
            if (player == null || !ItemJutsuPouch.isSlot(msg.slot)) return;
            int pouchSlot = ItemJutsuPouch.findActivePouchSlot(player);
            // A negative result from findActivePouchSlot means no pouch was found; the player gets
            // a message and nothing is swapped.
            if (pouchSlot < 0) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.jutsu_pouch.no_pouch"), true);
                return;
            }
            ItemStack pouch = player.m_150109_().m_8020_(pouchSlot);
            ItemStack stored = ItemJutsuPouch.getStack(pouch, msg.slot);
            ItemStack hand = player.m_21205_();
            // An empty hand is always allowed, so an item can be taken out; a non-empty one must
            // pass isAllowedInPouch.
            boolean handAllowed = hand.m_41619_() || ItemJutsuPouch.isAllowedInPouch(hand);
            if (!handAllowed) {
                player.m_5661_(Component.m_237115_("chattext.quavivel.jutsu_pouch.invalid_hand"), true);
                return;
            }
            if (stored.m_41619_() && hand.m_41619_()) return;
            // The hand stack passes through sanitizeForPouch before storage, while the stored
            // stack reaches the hand through m_41777_. Example: empty hand and a filled slot leave
            // the slot as f_41583_ and put the stored item in hand.
            ItemStack newStored = hand.m_41619_() ? ItemStack.f_41583_ : ItemJutsuPouch.sanitizeForPouch(hand);
            ItemStack newHand = stored.m_41619_() ? ItemStack.f_41583_ : stored.m_41777_();
            ItemJutsuPouch.setStack(pouch, msg.slot, newStored);
            player.m_21008_(InteractionHand.MAIN_HAND, newHand);
            // Called after both writes so the inventory change covers the pouch and the hand
            // together.
            player.m_150109_().m_6596_();
            // When the hand received something its name is shown; only when the hand ended empty
            // is the "stored" message with the pouched item's name shown.
            if (!newHand.m_41619_()) {
                player.m_5661_(newHand.m_41786_(), true);
            } else if (!newStored.m_41619_()) {
                player.m_5661_(Component.m_237110_("chattext.quavivel.jutsu_pouch.stored", new Object[]{newStored.m_41786_()}), true);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
