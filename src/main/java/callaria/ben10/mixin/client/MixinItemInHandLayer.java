/*
 * Cancels the held-item layer for a player whose wrist-slot stack carries the Omnitrix capability
 * with a current transformation set. The check runs at the head of render, so cancelling skips the
 * whole layer for that frame. Rendering goes on unchanged for other entities, for a player without
 * the clothes capability, and for a wrist stack without the Omnitrix capability.
 */
package callaria.ben10.mixin.client;

import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import com.mojang.blaze3d.vertex.PoseStack;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandLayer.class)
public abstract class MixinItemInHandLayer <T extends LivingEntity, M extends EntityModel<T> & ArmedModel>{

    // Skips rendering held items while the player is transformed
    @OnlyIn(Dist.CLIENT)
    @Inject(method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",at = @At("HEAD"), cancellable = true)
    public void render(PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, T pEntity, float pLimbSwing, float pLimbSwingAmount, float pPartialTicks, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch, CallbackInfo ci) {
        // Only players are checked, so other entities holding items always render them.
        if(pEntity instanceof Player){
            pEntity.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(
                    capability->{
                        // The cast assumes the clothes capability is a ClothesInvWrapper, and
                        // throws ClassCastException otherwise.
                        ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                        clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(
                                wristCapability->{
                                    Omnitrix omnitrix = wristCapability;
                                    // Any non-null transformation cancels, whichever one it is.
                                    // The check runs again every frame, so held items reappear as
                                    // soon as it returns null.
                                    if(omnitrix.getCurrentTransformation()!=null){
                                        ci.cancel();
                                    }
                                }
                        );
                    }
            );
        }
    }
}
