/*
 * Adjusts two checks on EntityRasengan.EC. isBijuPhase1Rasengan is forced to false for every user.
 * isOwnerStillHoldingThisRasengan is forced to true while a timer stored on the owning player is
 * running; otherwise the original hold check runs.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.entity.EntityRasengan;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = EntityRasengan.EC.class, remap = false)
public abstract class MenmaRasenganMixin {

    @Inject(method = "isBijuPhase1Rasengan(Lnet/minecraft/world/entity/LivingEntity;)Z",
            at = @At("HEAD"), cancellable = true)
    private static void voidscythe$noUnavailableBijuArmorCheck(LivingEntity user, CallbackInfoReturnable<Boolean> cir) {
        // A value is always set, so the original isBijuPhase1Rasengan body never runs for any
        // user.
        cir.setReturnValue(false);
    }

    // Treats the Rasengan as held while the owner's Menma Rasengan timer has not run out
    @Inject(method = "isOwnerStillHoldingThisRasengan", at = @At("HEAD"), cancellable = true)
    private void voidscythe$keepMenmaRasenganHeld(CallbackInfoReturnable<Boolean> cir) {
        EntityRasengan.EC self = (EntityRasengan.EC) (Object) this;
        // The stored time is compared with >= against player.m_284548_().m_46467_(), so the
        // Rasengan still counts as held at the exact stored value. Non-player owners and expired
        // timers fall through to the original method.
        if (self.getOwner() instanceof ServerPlayer player && player.getPersistentData()
                .m_128454_("voidscythe:menma_rasengan_until") >= player.m_284548_().m_46467_()) {
            cir.setReturnValue(true);
        }
    }
}
