/*
 * Replaces the rift's particles with a PaletteVfx vortex and a ring that share one center and the
 * value 4.8, then cancels so spawnRift's own body never runs.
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

@Mixin(targets = "com.sysalix.voidscythe.item.LegendaryAbilities$VoidRift")
public abstract class VoidRiftVfxMixin {
    /**
     * Shadowed so both effects use the target instance's own center field.
     */
    @Shadow private Vec3 center;

    @Inject(method = "spawnRift", at = @At("HEAD"), cancellable = true)
    private void voidscythe$rift(ServerLevel level, CallbackInfo ci) {
        PaletteVfx.vortex(level, center, 4.8, 88);
        PaletteVfx.ring(level, center, 4.8, 64);
        ci.cancel();
    }
}
