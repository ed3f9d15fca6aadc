/*
 * Hooks the texture lookup of AbstractZombieRenderer under two descriptors, getTextureLocation and
 * m_5478_, and replaces the returned location only for zombies that pass the name checks below.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.client.renderer.entity.AbstractZombieRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Zombies custom-named "Transfigured Human ..." get one of three Voidscythe
 * textures, chosen by the name's trailing numeral; other zombies are untouched.
 */
@Mixin(AbstractZombieRenderer.class)
public abstract class TransfiguredZombieRendererMixin {
    @Inject(method = {
            "getTextureLocation(Lnet/minecraft/world/entity/monster/Zombie;)Lnet/minecraft/resources/ResourceLocation;",
            "m_5478_(Lnet/minecraft/world/entity/monster/Zombie;)Lnet/minecraft/resources/ResourceLocation;"
    }, at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$transfiguredTexture(Zombie zombie, CallbackInfoReturnable<ResourceLocation> cir) {
        // A zombie failing m_8077_, or a name without the exact prefix including its trailing
        // space, returns early and keeps the normal texture.
        if (!zombie.m_8077_()) return;
        String name = zombie.m_7770_().getString();
        if (!name.startsWith("Transfigured Human ")) return;
        // III is tested before II because a name ending in III also ends in II; any other ending
        // gives tier 1. Example: "Transfigured Human II" yields transfigured_human_2.png.
        int tier = name.endsWith("III") ? 3 : name.endsWith("II") ? 2 : 1;
        cir.setReturnValue(new ResourceLocation("voidscythe", "textures/entity/transfigured_human_" + tier + ".png"));
    }
}
