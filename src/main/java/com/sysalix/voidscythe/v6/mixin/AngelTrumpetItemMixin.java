/*
 * Lets the angel trumpet's primary use close the holder's own angel domain when ability slot 6 is
 * selected. The shadowed getSelectedAbilityIndex reads the slot from the stack. For any other
 * slot, or when the player owns no active "angel_domain" arena, the hook returns early and the
 * original usePrimary runs unchanged.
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

@Mixin(targets = "com.sysalix.voidscythe.item.AngelTrumpetItem", remap = false)
public abstract class AngelTrumpetItemMixin {
    @Shadow
    public abstract int getSelectedAbilityIndex(ItemStack stack);

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$closeOwnDomain(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (getSelectedAbilityIndex(stack) != 6) {
            return;
        }

        ArenaRecord active = ArenaManager.activeByOwner(player.f_8924_, player.m_20148_(), "angel_domain");
        if (active == null) {
            return;
        }

        // Closing goes through ArenaManager.requestClose, the same call AngelTechniqueSystemMixin
        // uses. Returning true cancels the original use.
        ArenaManager.requestClose(player.f_8924_, active);
        cir.setReturnValue(true);
    }
}
