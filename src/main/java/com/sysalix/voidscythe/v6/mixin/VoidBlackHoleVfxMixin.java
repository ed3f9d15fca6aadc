/*
 * Replaces the black hole's particle spawning with one PaletteVfx vortex at its center, and
 * cancels so the original spawnParticles body never runs.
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

@Mixin(targets = "com.sysalix.voidscythe.item.LegendaryAbilities$VoidBlackHole")
public abstract class VoidBlackHoleVfxMixin {
    /**
     * Shadowed so the vortex is drawn at the target instance's own center field.
     */
    @Shadow private Vec3 center;

    @Inject(method = "spawnParticles", at = @At("HEAD"), cancellable = true)
    private void voidscythe$shadowAccretion(ServerLevel level, CallbackInfo ci) {
        PaletteVfx.vortex(level, center, 5.9, 76);
        ci.cancel();
    }
}
