/*
 * Charges chakra before a Nine Tails chakra item's primary move runs, with the price looked up by
 * form and selected move in a fixed table. Players that LegendaryAccess does not allow, or whose
 * move is on cooldown, fall through to the original method untouched. Only a failed chakra payment
 * cancels the use, returning false.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.NarutoFormManager;
import com.sysalix.voidscythe.item.NineTailsChakraItem;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = NineTailsChakraItem.class, remap = false)
public abstract class NarutoChakraCostMixin {

    /**
     * Rows are indexed by Form ordinal and columns by selected move index; the first four rows
     * hold six costs and the last holds eight. Example: ordinal 2 with index 1 costs 100.
     */
    private static final int[][] COSTS = {
            {10, 20, 18, 28,  8, 45},
            {12, 20, 65, 24, 22, 45},
            {45,100, 65, 55, 40, 70},
            {100, 90, 55, 45, 70, 90},
            {110, 120, 65, 75, 140, 100, 90, 85}
    };

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true)
    private void voidscythe$chargeNarutoChakra(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (!LegendaryAccess.isAllowed(player)) return;
        NarutoFormManager.Form form = NarutoFormManager.form(stack);
        NarutoFormManager.Move move = NarutoFormManager.selectedMove(stack);
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name())) return;

        int index = NarutoFormManager.selectedMoveIndex(stack);
        int cost = COSTS[form.ordinal()][index];
        // On success nothing is set, so the original usePrimary runs with the chakra already
        // taken.
        if (!ChakraSystem.spendExact(player, cost)) {
            cir.setReturnValue(false);
        }
    }
}
