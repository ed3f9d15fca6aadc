/*
 * Overrides a player's arm angles while their wrist-slot Omnitrix capability reports activated,
 * with a separate pose while slamming. The code is injected at the call to Minecraft.getInstance()
 * inside LivingEntityRenderer's render methods. The angles are written into the renderer's current
 * model at that point, so whatever render does afterwards sees them. For a non-player, or when the
 * omnitrix is not activated, the model is left as it was.
 */
package callaria.ben10.mixin.client;

import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import com.mojang.blaze3d.vertex.PoseStack;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class MixinLivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> {

    /**
     * Shadows the target's method that returns its model, which the injected code casts to
     * PlayerModel.
     */
    @Shadow public abstract M m_7200_();

    /**
     * Present only because the class extends EntityRenderer; the mixin class itself is never
     * constructed.
     */
    protected MixinLivingEntityRenderer(EntityRendererProvider.Context pContext) {
        super(pContext);
    }

    // Poses the arms while the omnitrix is activated or being slammed
    @OnlyIn(Dist.CLIENT)
    @Inject(method = "render*",at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Minecraft;getInstance()Lnet/minecraft/client/Minecraft;"))
    public void render(T pEntity, float pEntityYaw, float pPartialTicks, PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, CallbackInfo ci) {
        if(pEntity instanceof Player){
            pEntity.getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(
                    capability->{
                        ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                        clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(
                                wristCapability->{
                                    Omnitrix omnitrix = wristCapability;
                                    if(omnitrix.isActivated()){
                                        // The cast assumes every player is drawn with a
                                        // PlayerModel; any other model type throws
                                        // ClassCastException.
                                        PlayerModel model = (PlayerModel) m_7200_();
                                        // Outside a slam, f_102812_ and f_103374_ get -90° and
                                        // -145° on their first and third angle fields, and their
                                        // second field keeps whatever value the model already had.
                                        // f_102811_ gets -90° on its first field.
                                        if(!omnitrix.isSlamming()){
                                            model.f_102812_.f_104203_ = (float) Math.toRadians(-90);
                                            model.f_102812_.f_104205_ = (float) Math.toRadians(-145);
                                            model.f_103374_.f_104203_ = (float) Math.toRadians(-90);
                                            model.f_103374_.f_104205_ = (float) Math.toRadians(-145);
                                            model.f_102811_.f_104203_  = (float) Math.toRadians(-90);
                                        }else{
                                            // During a slam, f_102812_ and f_103374_ tilt further,
                                            // to -120°, and their second field is set to 0.
                                            model.f_102812_.f_104203_ = (float) Math.toRadians(-120);
                                            model.f_102812_.f_104204_ = (float) Math.toRadians(0);
                                            model.f_102812_.f_104205_ = (float) Math.toRadians(-145);
                                            model.f_103374_.f_104203_ = (float) Math.toRadians(-120);
                                            model.f_103374_.f_104204_ = (float) Math.toRadians(0);
                                            model.f_103374_.f_104205_ = (float) Math.toRadians(-145);
                                            // The angle moves with the slamming ticks: at 30 ticks
                                            // it is -90°; at 20 it is -90 - 10*90/50 = -108°; at 0
                                            // it is -90 - 54 = -144°.
                                            model.f_102811_.f_104203_  = (float) Math.toRadians(-90-((30-omnitrix.getSlammingTicks()) *90/50));
                                        }
                                        // These values apply in both branches. f_102811_ and
                                        // f_103375_ share -30° and -5° on their second and third
                                        // fields, while f_103375_ keeps -90° on its first and
                                        // f_102811_'s first field follows the slam.
                                        model.f_102811_.f_104204_  = (float) Math.toRadians(-30);
                                        model.f_102811_.f_104205_  = (float) Math.toRadians(-5);
                                        model.f_103375_.f_104203_  = (float) Math.toRadians(-90);
                                        model.f_103375_.f_104204_  = (float) Math.toRadians(-30);
                                        model.f_103375_.f_104205_  = (float) Math.toRadians(-5);
                                    }
                                }
                        );
                    }
            );
        }
    }
}
