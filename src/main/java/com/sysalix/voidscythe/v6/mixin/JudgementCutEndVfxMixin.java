/*
 * Replaces Yamato's Judgement Cut End on DmcMeleeWeaponItem with the JudgementCutEndVfx sequence.
 * The hook starts the effect, then calls the item's private finishUse through a shadow with 620
 * and a fixed sound. It returns true so the original body never runs.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.vfx.JudgementCutEndVfx;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com.sysalix.voidscythe.item.DmcMeleeWeaponItem", remap = false)
public abstract class JudgementCutEndVfxMixin {

    /**
     * Mixin links calls to the target's own finishUse, so this body only satisfies the compiler
     * and the AssertionError is not reached once the mixin is applied.
     */
    @Shadow(remap = false)
    private static void finishUse(ServerPlayer player, ItemStack stack, int cooldown, SoundEvent sound) {
        throw new AssertionError();
    }

    @Inject(method = "yamatoJudgementCutEnd", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$judgementCutEnd(ServerPlayer player, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        JudgementCutEndVfx.start(player, 11.0, 24.0f);
        // The effect is started before finishUse, so it runs even though the original move body is
        // skipped.
        finishUse(player, stack, 620, SoundEvents.f_12317_);
        cir.setReturnValue(true);
    }
}
