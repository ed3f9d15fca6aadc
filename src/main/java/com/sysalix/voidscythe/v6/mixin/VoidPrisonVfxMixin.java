/*
 * Swaps the prison's own particle drawing for four PaletteVfx rings stacked around the shadowed
 * center, then cancels the original spawnPrison.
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

@Mixin(targets = "com.sysalix.voidscythe.item.LegendaryAbilities$VoidPrison")
public abstract class VoidPrisonVfxMixin {
    @Shadow private Vec3 center;

    @Inject(method = "spawnPrison", at = @At("HEAD"), cancellable = true)
    private void voidscythe$prison(ServerLevel level, CallbackInfo ci) {
        for (int i = 0; i < 4; i++) {
            // The ring heights step up by 0.75 from 1.1 below center, giving y offsets of -1.1,
            // -0.35, 0.4 and 1.15 passed to m_82520_.
            PaletteVfx.ring(level, center.m_82520_(0.0, -1.1 + i * 0.75, 0.0), 3.1, 48);
        }
        ci.cancel();
    }
}
