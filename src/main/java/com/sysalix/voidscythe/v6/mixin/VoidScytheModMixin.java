/*
 * Hooks the end of the VoidScytheMod constructor so the v6 layer starts once the mod object
 * exists, handing the mod event bus to V6Bootstrap.initialize.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.v6.V6Bootstrap;

import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.sysalix.voidscythe.VoidScytheMod", remap = false)
public abstract class VoidScytheModMixin {
    /**
     * TAIL injects just before the constructor returns, after its own body has run.
     */
    @Inject(method = "<init>", at = @At("TAIL"), remap = false)
    private void voidscythe$v6Initialize(CallbackInfo ci) {
        V6Bootstrap.initialize(FMLJavaModLoadingContext.get().getModEventBus());
    }
}
