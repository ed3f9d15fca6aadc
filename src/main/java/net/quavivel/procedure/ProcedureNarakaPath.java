/*
 * Toggles a King of Hell summon, server side only, for a player whose active dojutsu slot holds a
 * Rinnegan or Tenseigan helmet. The summon's UUID is kept in the stack's tag under
 * KING_OF_HELL_ID: when present, the next use dismisses that entity and removes the UUID; when
 * absent, chakra is paid and a new entity is spawned. clearMissingEntity drops a stored UUID whose
 * entity is gone or not alive.
 */
package net.quavivel.procedure;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.entity.EntityKingOfHell;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;

public class ProcedureNarakaPath {
    private static final String KING_OF_HELL_ID = "KoH_id";

    public static void execute(Player player) {
        if (player == null || player.m_9236_().m_5776_() || player.m_5833_())
            return;

        player.m_21011_(InteractionHand.MAIN_HAND, true);
        DojutsuSlotInventory.StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
        // No active slot reads as the empty stack, which fails the helmet check below.
        ItemStack stack = activeRef != null ? activeRef.get() : ItemStack.f_41583_;
        if (!stack.m_150930_(ModItems.RINNEGAN_HELMET.get()) && !stack.m_150930_(ModItems.TENSEIGANHELMET.get()))
            return;

        // A summoned King of Hell is dismissed on the next use
        if (stack.m_41782_() && stack.m_41784_().m_128403_(KING_OF_HELL_ID)) {
            UUID uuid = stack.m_41784_().m_128342_(KING_OF_HELL_ID);
            Entity entity = player.m_9236_() instanceof ServerLevel server ? server.m_8791_(uuid) : null;
            if (entity instanceof EntityKingOfHell.EntityCustom king)
                king.beginDismissing();
            // The UUID is removed even when the entity was not found, so a lost summon never
            // blocks a new one.
            stack.m_41784_().m_128473_(KING_OF_HELL_ID);
            // set writes the changed stack back into the active slot.
            if (activeRef != null)
                activeRef.set(stack);
            return;
        }

        Chakra.Pathway pathway = Chakra.pathway(player);
        // Chakra is taken up front; both failure paths below refund the same amount with a
        // negative consume.
        if (!pathway.consume(ItemRinnegan.getNarakaPathChakraUsage(player))) {
            pathway.warningDisplay();
            return;
        }

        EntityKingOfHell.EntityCustom king = new EntityKingOfHell.EntityCustom(player);
        if (!king.hasValidSummonPosition()) {
            pathway.consume(-ItemRinnegan.getNarakaPathChakraUsage(player), false);
            player.m_5661_(Component.m_237113_("Naraka Path: not enough space to summon."), true);
            return;
        }

        if (player.m_9236_().m_7967_(king)) {
            // The UUID is stored only when the entity was actually added to the level.
            stack.m_41784_().m_128362_(KING_OF_HELL_ID, king.m_20148_());
            if (activeRef != null)
                activeRef.set(stack);
        } else {
            pathway.consume(-ItemRinnegan.getNarakaPathChakraUsage(player), false);
        }
    }

    public static void clearMissingEntity(ItemStack stack, Player player) {
        if (player == null || player.m_9236_().m_5776_() || !stack.m_41782_() || !stack.m_41784_().m_128403_(KING_OF_HELL_ID))
            return;

        UUID uuid = stack.m_41784_().m_128342_(KING_OF_HELL_ID);
        Entity entity = player.m_9236_() instanceof ServerLevel server ? server.m_8791_(uuid) : null;
        if (!(entity instanceof EntityKingOfHell.EntityCustom) || !entity.m_6084_())
            stack.m_41784_().m_128473_(KING_OF_HELL_ID);
    }

    private ProcedureNarakaPath() {
    }
}
