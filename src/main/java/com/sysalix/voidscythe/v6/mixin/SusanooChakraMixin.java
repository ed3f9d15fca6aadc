/*
 * Replaces a Susanoo entity's chakra charges with ChakraSystem payments from its owner, but only
 * when getOwnerPlayer returns a ServerPlayer. For any other owner, null included, both original
 * methods run unchanged.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.system.ChakraSystem;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntitySusanooBase;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntitySusanooBase.class, remap = false)
public abstract class SusanooChakraMixin {

    @Shadow public abstract LivingEntity getOwnerPlayer();

    /** Charges the owning player a flat 2 chakra per upkeep; discards the Susanoo when that fails. */
    @Inject(method = "consumeChakra", at = @At("HEAD"), cancellable = true)
    private void voidscythe$scaledUpkeep(CallbackInfo ci) {
        LivingEntity owner = getOwnerPlayer();
        if (owner instanceof ServerPlayer player) {
            if (!ChakraSystem.spendExact(player, 2.0D)) ((EntitySusanooBase)(Object)this).m_146870_();
            // The cancel runs whether or not the payment succeeded, so the original consumeChakra
            // never charges on top of this one.
            ci.cancel();
        }
    }

    /** Scales action costs down to a fifteenth, at least 1 chakra. */
    @Inject(method = "consumeSusanooActionChakra", at = @At("HEAD"), cancellable = true)
    private void voidscythe$scaledActionCost(double originalCost, CallbackInfoReturnable<Boolean> cir) {
        LivingEntity owner = getOwnerPlayer();
        if (owner instanceof ServerPlayer player) {
            // The spendExact result is returned as-is. Example: an original cost of 30 becomes 2,
            // and any cost of 15 or less becomes the floor of 1.
            cir.setReturnValue(ChakraSystem.spendExact(player, Math.max(1.0D, originalCost / 15.0D)));
        }
    }
}
