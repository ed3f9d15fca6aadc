/*
 * Records what the jutsu wheel acted on when it was opened, together with the registry id of the
 * jutsu item found there. capture reads the player's current row and hand state. write and read
 * carry the record through a FriendlyByteBuf in a fixed field order. When the reply arrives,
 * resolve checks the player's state again and returns the live stack only if the same place still
 * holds the same jutsu item. Otherwise it returns the empty stack.
 */
package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stable callback target for the jutsu wheel.
 *
 * While jutsu rows are active the wheel targets the selected pack slot;
 * otherwise it targets the jutsu item in the selected player hand.
 */
public record JutsuWheelTarget(boolean pack, int packSlot, InteractionHand hand, ResourceLocation itemId) {
    /**
     * Sentinel id given to every target built by invalid; isValid tests only this id, so the other
     * fields of an invalid target carry no meaning.
     */
    private static final ResourceLocation INVALID_ITEM = new ResourceLocation("minecraft", "air");

    /**
     * With jutsu rows active, preferredHand is ignored: the target is always the main hand plus
     * the selected quick slot, and the stack comes from JutsuRowSwap.resolveMainHand. A null
     * player or a stack that is not an ItemJutsu.Base yields an invalid target.
     */
    public static JutsuWheelTarget capture(@Nullable Player player, InteractionHand preferredHand) {
        if (player == null) {
            return invalid(preferredHand);
        }
        if (JutsuScrollInventory.isRowActive(player)) {
            int slot = JutsuScrollInventory.getSelectedQuickSlot(player);
            ItemStack stack = JutsuRowSwap.resolveMainHand(player);
            if (stack.m_41720_() instanceof ItemJutsu.Base) {
                return new JutsuWheelTarget(true, slot, InteractionHand.MAIN_HAND,
                        BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
            }
            return invalid(InteractionHand.MAIN_HAND);
        }

        ItemStack stack = player.m_21120_(preferredHand);
        if (stack.m_41720_() instanceof ItemJutsu.Base) {
            return new JutsuWheelTarget(false, -1, preferredHand,
                    BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
        }
        return invalid(preferredHand);
    }

    public static JutsuWheelTarget read(FriendlyByteBuf buffer) {
        boolean pack = buffer.readBoolean();
        // Fields are read in the order write puts them (boolean, slot, hand, id); changing one
        // side alone shifts every later field.
        int slot = buffer.m_130242_();
        InteractionHand hand = buffer.m_130066_(InteractionHand.class);
        ResourceLocation itemId = buffer.m_130281_();
        return new JutsuWheelTarget(pack, slot, hand, itemId);
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeBoolean(pack);
        buffer.m_130130_(packSlot);
        buffer.m_130068_(hand);
        buffer.m_130085_(itemId);
    }

    public boolean isValid() {
        return !INVALID_ITEM.equals(itemId);
    }

    /** Resolves the target at reply time, rejecting item/slot changes since the wheel was captured. */
    public ItemStack resolve(@Nullable Player player) {
        // A pack target holds only while rows are still active and the same quick slot is
        // selected. A hand target is refused once rows are active, because capture would then have
        // chosen the pack.
        if (player == null || !isValid()) {
            return ItemStack.f_41583_;
        }
        if (pack) {
            if (JutsuScrollInventory.isRowActive(player)
                    && JutsuScrollInventory.getSelectedQuickSlot(player) == packSlot) {
                ItemStack candidate = JutsuRowSwap.resolveMainHand(player);
                return matchesItem(candidate) ? candidate : ItemStack.f_41583_;
            }
            return ItemStack.f_41583_;
        }
        if (JutsuScrollInventory.isRowActive(player)) {
            return ItemStack.f_41583_;
        }
        ItemStack candidate = player.m_21120_(hand);
        return matchesItem(candidate) ? candidate : ItemStack.f_41583_;
    }

    private boolean matchesItem(ItemStack stack) {
        // Matching is by registry id, so any stack of the captured jutsu item passes, while a
        // different jutsu item in that place fails.
        return !stack.m_41619_()
                && stack.m_41720_() instanceof ItemJutsu.Base
                && itemId.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    private static JutsuWheelTarget invalid(InteractionHand hand) {
        return new JutsuWheelTarget(false, -1, hand, INVALID_ITEM);
    }
}
