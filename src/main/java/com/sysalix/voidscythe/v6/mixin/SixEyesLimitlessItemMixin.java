/*
 * Extends the Six Eyes / Limitless item to twelve abilities and adds index 11, the full Unlimited
 * Void domain, on top of the target's own selection. The chosen mode is a single int in the
 * stack's tag under MODE_TAG, and selection, cycling and use all read or write it, so they must
 * agree on its meaning. Primary use either activates InfiniteVoidDomain, runs a Limitless donor
 * move with its own chakra cost and cooldown, or falls through to the original method for modes it
 * does not handle.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.v6.arena.InfiniteVoidDomain;
import com.sysalix.voidscythe.v6.embedded.gilgamesh.LegendaryTechniqueBridge;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.sysalix.voidscythe.item.SixEyesLimitlessItem", remap = false)
public abstract class SixEyesLimitlessItemMixin {
    /**
     * Tag key holding the selected mode, read and written by every hook below.
     */
    private static final String MODE_TAG = "SixEyesLimitlessMode";
    private static final int FULL_DOMAIN_INDEX = 11;

    @Inject(method = "getAbilityCount", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$abilityCount(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        // Twelve abilities makes indices 0 to 11 valid, the last being FULL_DOMAIN_INDEX.
        cir.setReturnValue(12);
    }

    @Inject(method = "getAbilityName", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$abilityName(ItemStack stack, int index, CallbackInfoReturnable<String> cir) {
        // Only indices 8 and 11 get new names; for any other index the callback stays untouched
        // and the original name lookup runs.
        if (index == 8) cir.setReturnValue("Domain Expansion: Unlimited Void - 0.2 Seconds");
        else if (index == FULL_DOMAIN_INDEX) cir.setReturnValue("Domain Expansion: Unlimited Void");
    }

    @Inject(method = "getSelectedAbilityIndex", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$selectedAbility(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        int raw = stack.m_41784_().m_128451_(MODE_TAG);
        // Only a stored 11 is reported here; every other stored value is left to the original
        // method.
        if (raw == FULL_DOMAIN_INDEX) cir.setReturnValue(FULL_DOMAIN_INDEX);
    }

    @Inject(method = "selectAbility", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$selectFullDomain(ServerPlayer player, InteractionHand hand, ItemStack stack, int index, CallbackInfoReturnable<Boolean> cir) {
        if (index != FULL_DOMAIN_INDEX) return;
        // The mode is written before the method returns true, so the next usePrimary sees index
        // 11; any other index goes through the target's own selectAbility.
        stack.m_41784_().m_128405_(MODE_TAG, FULL_DOMAIN_INDEX);
        player.m_5661_(Component.m_237113_("Six Eyes / Limitless: Domain Expansion: Unlimited Void")
                .m_130940_(ChatFormatting.AQUA), true);
        cir.setReturnValue(true);
    }

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$useFullDomain(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        int mode = stack.m_41784_().m_128451_(MODE_TAG);
        if (mode == FULL_DOMAIN_INDEX) {
            // Domain activation skips the cooldown and chakra checks below, and its result becomes
            // the use result directly.
            cir.setReturnValue(InfiniteVoidDomain.activate(player, stack));
            return;
        }

        // Modes 0, 1 and 3 run a Limitless donor move with their own cost and cooldown.
        int donorMove;
        int cost;
        int cooldown;
        String name;
        // Example: mode 3 maps to donor move 2, costing 110 chakra with a cooldown of 1000. Any
        // mode other than 0, 1 or 3 returns without setting a value, so the original usePrimary
        // runs.
        if (mode == 0) {
            donorMove = 1; cost = 85; cooldown = 240; name = "Lapse Blue";
        } else if (mode == 1) {
            donorMove = 0; cost = 70; cooldown = 200; name = "Reversal Red";
        } else if (mode == 3) {
            donorMove = 2; cost = 110; cooldown = 1000; name = "Hollow Purple";
        } else return;

        // The cooldown is checked before anything is spent, so a move that is still cooling down
        // costs nothing.
        if (AbilityCooldowns.isOnCooldown(player, stack, name)) {
            cir.setReturnValue(false);
            return;
        }
        if (!ChakraSystem.spendExact(player, cost)) {
            cir.setReturnValue(false);
            return;
        }
        boolean used = LegendaryTechniqueBridge.limitless(player, donorMove);
        if (!used) {
            // If the bridge reports that the move did not fire, the chakra is given back and no
            // cooldown starts, so a failed attempt is free.
            ChakraSystem.restore(player, cost);
            cir.setReturnValue(false);
            return;
        }
        // The cooldown starts only after a successful use and is keyed by the same name the check
        // above uses.
        AbilityCooldowns.start(player, stack, name, cooldown);
        player.m_5661_(Component.m_237113_(name).m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        cir.setReturnValue(true);
    }

    @Inject(method = "useSecondary", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$cycleFullDomain(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        int raw = stack.m_41784_().m_128451_(MODE_TAG);
        // Cycling is taken over only at modes 10 and 11: 10 advances to 11 and 11 wraps to 0,
        // Lapse Blue. Every other mode cycles through the original useSecondary.
        if (raw != 10 && raw != FULL_DOMAIN_INDEX) return;
        int next = (raw == 10) ? FULL_DOMAIN_INDEX : 0;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        String name = next == FULL_DOMAIN_INDEX ? "Domain Expansion: Unlimited Void" : "Lapse Blue";
        player.m_5661_(Component.m_237113_("Six Eyes / Limitless: " + name).m_130940_(ChatFormatting.AQUA), true);
        cir.setReturnValue(true);
    }
}
