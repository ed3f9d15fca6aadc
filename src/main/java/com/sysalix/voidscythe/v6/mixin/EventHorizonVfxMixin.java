/*
 * Replaces the particle effect of LegendaryAbilities' event horizon field with a PaletteVfx ring.
 * The shadowed center and radius fields of the field instance set the ring's position and size.
 * Cancelling spawnHorizon at its head keeps the original effect from also being spawned.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.vfx.PaletteVfx;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.sysalix.voidscythe.item.LegendaryAbilities$EventHorizonField")
public abstract class EventHorizonVfxMixin {
    @Shadow private Vec3 center;
    @Shadow private double radius;

    @Inject(method = "spawnHorizon", at = @At("HEAD"), cancellable = true)
    private void voidscythe$horizon(ServerLevel level, CallbackInfo ci) {
        PaletteVfx.ring(level, center, radius, 84);
        ci.cancel();
    }
}
