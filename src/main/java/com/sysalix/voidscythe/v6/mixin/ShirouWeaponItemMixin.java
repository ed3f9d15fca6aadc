/*
 * Hooks the weapon's usePrimary at its head and looks up an unlimited_blade_works arena owned by
 * the player, keyed by the player's f_8924_ and m_20148_ values. In every other case the original
 * ability code runs unchanged.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.arena.ArenaManager;
import com.sysalix.voidscythe.v6.arena.ArenaRecord;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Using ability 6 while owning an active Unlimited Blade Works arena closes
 * that arena instead of running the ability.
 */
@Mixin(targets = "com.sysalix.voidscythe.item.ShirouWeaponItem", remap = false)
public abstract class ShirouWeaponItemMixin {
    /**
     * Shadowed so the check reads the same selected index that the target item itself reports.
     */
    @Shadow
    public abstract int getSelectedAbilityIndex(ItemStack stack);

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$closeOwnUbw(ServerPlayer player, InteractionHand hand, ItemStack stack,
                                        CallbackInfoReturnable<Boolean> cir) {
        // Any index other than 6 returns at once, leaving the callback untouched.
        if (getSelectedAbilityIndex(stack) != 6) return;
        ArenaRecord owned = ArenaManager.activeByOwner(player.f_8924_, player.m_20148_(), "unlimited_blade_works");
        if (owned == null) return;
        ArenaManager.requestClose(player.f_8924_, owned);
        // Returning true after the close request marks the use as handled and skips the ability
        // that index 6 would otherwise run.
        cir.setReturnValue(true);
    }
}
