/*
 * Applies a jutsu-wheel choice: the client sends an entry index and a target, and the server
 * resolves the target to a stack and selects that index on it. Pack targets are committed through
 * commitActiveQuickStack, with a view refresh and full sync when that fails. Other targets only
 * mark the inventory changed and push the open container. The Action enum is not read by this
 * message's codec or handler.
 */
package net.quavivel.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuRowSwap;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.item.JutsuWheelTarget;
import net.quavivel.tutorial.NydoTutorialSystem;

public class JutsuWheelMessage {
    public enum Action {
        SELECT,
        QUICK_C,
        QUICK_F,
        ASSIGN_C,
        ASSIGN_F
    }

    private final int index;
    /**
     * Decides which stack resolve returns and whether the pack branches run.
     */
    private final JutsuWheelTarget target;

    public JutsuWheelMessage(int index, JutsuWheelTarget target) {
        this.index = index;
        this.target = target;
    }

    /**
     * Decoder reads the index and then the target, in the order toBytes writes them.
     */
    public JutsuWheelMessage(FriendlyByteBuf buf) {
        this.index = buf.readInt();
        this.target = JutsuWheelTarget.read(buf);
    }

    public static void toBytes(JutsuWheelMessage msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.index);
        msg.target.write(buf);
    }

    public static void handle(final JutsuWheelMessage msg, final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            ItemStack activeStack = msg.target.resolve(player);
            Item item = activeStack.m_41720_();
            if (item instanceof ItemJutsu.Base) {
                ItemJutsu.Base jutsu = (ItemJutsu.Base) item;
                // A held use is cancelled before the mutation, and its result alone is reason
                // enough to commit a pack target even when the index stays the same.
                boolean cancelledUse = JutsuRowSwap.cancelHeldUseForAtomicMutation(player);
                boolean changed = select(jutsu, activeStack, msg.index);
                if (changed) NydoTutorialSystem.onJutsuChanged(player);
                if (msg.target.pack() && (changed || cancelledUse)) {
                    // When commitActiveQuickStack returns false, the main-hand view is refreshed
                    // and the pack resynced instead.
                    if (!JutsuScrollInventory.commitActiveQuickStack(player, activeStack)) {
                        JutsuRowSwap.refreshMainHandView(player);
                        JutsuScrollInventory.syncToClient(player);
                    }
                } else if (!msg.target.pack() && changed) {
                    player.m_150109_().m_6596_();
                    player.f_36096_.m_38946_();
                }
            } else if (msg.target.pack()) {
                JutsuScrollInventory.syncToClient(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /**
     * Reports a change only if the index after selectJutsuIndex differs from before. Example:
     * index 2 requested while 2 is selected gives false, so no tutorial event and no sync unless a
     * use was cancelled.
     */
    private static boolean select(ItemJutsu.Base jutsu, ItemStack stack, int targetIndex) {
        int before = jutsu.getSelectedIndex(stack);
        jutsu.selectJutsuIndex(stack, targetIndex);
        return jutsu.getSelectedIndex(stack) != before;
    }
}
