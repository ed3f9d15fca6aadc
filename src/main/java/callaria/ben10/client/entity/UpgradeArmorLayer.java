/*
 * Draws an armor model for an Upgrade transformation, acting both as a player render layer and as
 * a GeckoLib renderer whose animatable is that transformation. Armor is shown only when m_146895_
 * returns a Player whose clothes wrist slot holds an Omnitrix in an Upgrade transformation. On
 * each layer callback the active transformation is stored in a field, the parent model's part
 * rotations are copied onto the armor bones, animations run, and defaultRender draws the model.
 * defaultRender reads the model, texture and animatable back through getGeoModel and
 * getAnimatable. preRender hides the head bone while the firstperson mod reports that it is
 * drawing the player.
 */
package callaria.ben10.client.entity;

import callaria.ben10.common.aliens.Transformation;
import callaria.ben10.common.aliens.Upgrade;
import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.tr7zw.firstperson.api.FirstPersonAPI;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.texture.AnimatableTexture;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer;

/**
 * The Transformation type argument makes whichever transformation is stored in
 * currentTransformation the animatable that GeckoLib works on.
 */
public class UpgradeArmorLayer<T extends Player, M extends PlayerModel<T>>
        extends RenderLayer<T, M> implements GeoRenderer<Transformation> {

    /**
     * Built with this renderer as its owner; getRenderLayers exposes its list, and
     * fireCompileRenderLayersEvent is empty, so nothing here adds layers to it.
     */
    protected final GeoRenderLayersContainer<Transformation> renderLayers = new GeoRenderLayersContainer<>(this);

    /**
     * One model instance supplies the model and texture resources for every transformation and is
     * what getGeoModel returns.
     */
    private GeoModel modelProvider = new UpgradeArmorModelProvider();

    private float currentLimbSwing;
    /**
     * Written before any GeckoLib call in a frame, because defaultRender and
     * updateAnimatedTextureFrame reach it through getAnimatable; it is null until the first
     * Upgrade frame and keeps its last value afterwards.
     */
    private Transformation currentTransformation;

    public static float Y_OFFSET = 1f;

    public UpgradeArmorLayer(RenderLayerParent<T, M> pRenderer) {
        super(pRenderer);
    }

    /**
     * Each capability or type check that fails ends the callback without drawing anything.
     */
    @Override
    public void m_6494_(PoseStack pPoseStack, MultiBufferSource pBuffer, int pPackedLight, T pLivingEntity, float pLimbSwing, float pLimbSwingAmount, float pPartialTick, float pAgeInTicks, float pNetHeadYaw, float pHeadPitch) {
        if(pLivingEntity.m_146895_() != null && pLivingEntity.m_146895_() instanceof Player){
            currentLimbSwing = pLimbSwing;
            pLivingEntity.m_146895_().getCapability(ClothesProvider.CLOTHES_INVENTORY).ifPresent(capability -> {
                ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID()).getCapability(OmnitrixProvider.OMNITRIX).ifPresent(innerCapability -> {
                    Omnitrix omnitrix = innerCapability;
                    if(omnitrix.getCurrentTransformation() != null && omnitrix.getCurrentTransformation() instanceof Upgrade.UpgradeTransformation){
                        // This m_85836_ call is paired with the m_85849_ call at the end of the
                        // same branch, and every pose change below falls between the two.
                        pPoseStack.m_85836_();

                        pPoseStack.m_85837_(0,1.5,.2);
                        pPoseStack.m_85841_(-1,-1,1);
                        currentTransformation = omnitrix.getCurrentTransformation();
                        // Each getBone(...).get() below throws NoSuchElementException if the baked
                        // model lacks that bone name, so the model must define all six armor
                        // bones.
                        BakedGeoModel model = getGeoModel().getBakedModel(modelProvider.getModelResource(currentTransformation));
                        // The armor bones mirror the parent player model's part rotations
                        model.getBone("armorHead").get().updateRotation(-this.m_117386_().f_102808_.f_104203_, -this.m_117386_().f_102808_.f_104204_, -this.m_117386_().f_102808_.f_104205_);
                        model.getBone("armorBody").get().updateRotation(-this.m_117386_().f_102810_.f_104203_, -this.m_117386_().f_102810_.f_104204_, -this.m_117386_().f_102810_.f_104205_);
                        // The arms add a fixed 10 degree spread on the third axis with opposite
                        // signs: for a parent value of 0.3 rad, the right arm gets -0.3 + 0.1745 =
                        // -0.1255 rad, and the left arm gets -0.3 - 0.1745 = -0.4745 rad.
                        model.getBone("armorRightArm").get().updateRotation(-this.m_117386_().f_102811_.f_104203_, -this.m_117386_().f_102811_.f_104204_, (float) Math.toRadians(10) + -this.m_117386_().f_102811_.f_104205_);
                        model.getBone("armorLeftArm").get().updateRotation(-this.m_117386_().f_102812_.f_104203_, -this.m_117386_().f_102812_.f_104204_, (float) Math.toRadians(-10) + -this.m_117386_().f_102812_.f_104205_);
                        model.getBone("armorRightLeg").get().updateRotation(-this.m_117386_().f_102813_.f_104203_, -this.m_117386_().f_102813_.f_104204_, -this.m_117386_().f_102813_.f_104205_);
                        model.getBone("armorLeftLeg").get().updateRotation(-this.m_117386_().f_102814_.f_104203_, -this.m_117386_().f_102814_.f_104204_, -this.m_117386_().f_102814_.f_104205_);
                        // Positions written to the bones stay on the model object, so the else
                        // branch resets both legs to the origin; otherwise the (0, 2, 6) offset
                        // would remain after m_6047_ turns false.
                        if(pLivingEntity.m_6047_()){
                            model.getBone("armorRightLeg").get().updatePosition(0, 2, 6);
                            model.getBone("armorLeftLeg").get().updatePosition(0, 2, 6);
                        }else{
                            model.getBone("armorRightLeg").get().updatePosition(0,0, 0);
                            model.getBone("armorLeftLeg").get().updatePosition(0,0, 0);
                        }

                        // Animations run with limb swing and swing amount both 0 and the moving
                        // flag false, keyed by the entity's m_19879_ value.
                        getGeoModel().handleAnimations(currentTransformation, pLivingEntity.m_19879_(),new AnimationState<>(currentTransformation, 0, 0,
                                pPartialTick, false));

                        // The render type comes from m_110473_ applied to the transformation's
                        // texture; the vertex consumer is passed as null and the yaw as 0.
                        defaultRender(pPoseStack, currentTransformation, pBuffer, RenderType.m_110473_(getGeoModel().getTextureResource(currentTransformation)),
                                null, 0,pPartialTick, pPackedLight);

                        // After the armor is drawn, the transformation receives the full set of
                        // layer arguments for its own rendering, still before the closing m_85849_
                        // call.
                        currentTransformation.render(pPoseStack, pBuffer, pPackedLight, pLivingEntity, pLimbSwing, pLimbSwingAmount, pPartialTick, pAgeInTicks, pNetHeadYaw, pHeadPitch);
                        pPoseStack.m_85849_();
                    }
                });
            });
        }
    }

    /**
     * Calls the default preRender first. Only when a mod with id firstperson is loaded is
     * FirstPersonAPI queried, and the head bone is hidden exactly while isRenderingPlayer returns
     * true. The flag is rewritten every frame, so the head shows again once that call returns
     * false.
     */
    @Override
    public void preRender(PoseStack poseStack, Transformation animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        GeoRenderer.super.preRender(poseStack, animatable, model, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
         if(ModList.get().isLoaded("firstperson")){
            model.getBone("armorHead").get().setHidden(FirstPersonAPI.isRenderingPlayer());
        }
    }

    @Override
    public void fireCompileRenderLayersEvent() {

    }

    /**
     * Returning true lets every render continue, and no event is posted.
     */
    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public List<GeoRenderLayer<Transformation>> getRenderLayers() {
        return renderLayers.getRenderLayers();
    }

    @Override
    public GeoModel getGeoModel() {
        return modelProvider;
    }

    /**
     * Passes the texture location for the given animatable to AnimatableTexture.setAndUpdate.
     */
    @Override
    public void updateAnimatedTextureFrame(Transformation animatable) {
        AnimatableTexture.setAndUpdate(getTextureLocation(animatable));
    }

    /**
     * Returns the field written during the layer callback, which is null before any Upgrade frame.
     */
    @Override
    public Transformation getAnimatable() {
        return currentTransformation;
    }
}
