/*
 * Draws a player's current alien transformation as a GeckoLib model, using AlienModelProvider.
 * m_6494_ reads the Omnitrix capability from the stack in the wrist slot of the clothes inventory
 * capability. It draws whenever a current alien exists and the transformation should render for
 * this player. The player, transformation and limb swing are stored in fields first, since
 * preRender and renderChildBones read those fields. Each draw runs handleAnimations, then
 * defaultRender, which calls back into preRender and renderChildBones, and then the
 * transformation's own render, all under the same pose-stack changes.
 */
package callaria.ben10.client.alien;

import callaria.ben10.common.aliens.Transformation;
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

public class AlienLayer<T extends Player, M extends PlayerModel<T>>
        extends RenderLayer<T, M> implements GeoRenderer<Transformation> {

    protected final GeoRenderLayersContainer<Transformation> renderLayers = new GeoRenderLayersContainer<>(this);
    private GeoModel modelProvider = new AlienModelProvider();
    private Player currentPlayer;
    private Transformation transformation;
    private float currentLimbSwing;

    public Transformation getTransformation() {
        return transformation;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public AlienLayer(RenderLayerParent<T, M> pRenderer) {
        super(pRenderer);
    }

    @Override
    public void m_6494_(
            PoseStack pPoseStack,
            MultiBufferSource pBuffer,
            int pPackedLight,
            T pLivingEntity,
            float pLimbSwing,
            float pLimbSwingAmount,
            float pPartialTick,
            float pAgeInTicks,
            float pNetHeadYaw,
            float pHeadPitch) {
        currentPlayer = pLivingEntity;
        currentPlayer
                .getCapability(ClothesProvider.CLOTHES_INVENTORY)
                .ifPresent(capability -> {
                    ClothesInvWrapper clothes = (ClothesInvWrapper) capability;
                    clothes.getInventory().getStackInSlot(ClothesSlot.WRIST.getID())
                            .getCapability(OmnitrixProvider.OMNITRIX)
                            .ifPresent(omnitrix -> {
                                // Unlike the glow layer, any non-null alien is drawn here, glowing
                                // or not.
                                if (omnitrix.getCurrentAlien() != null) {
                                    currentLimbSwing = pLimbSwing;
                                    transformation = omnitrix.getCurrentTransformation();
                                    if (transformation.shouldRender(currentPlayer)) {
                                        pPoseStack.m_85836_();

                                        pPoseStack.m_252880_(
                                                0f,
                                                1.5f,
                                                0f);
                                        pPoseStack.m_85841_(-1, -1, 1);

                                        // Animations are handled with limb swing and limb swing
                                        // amount both 0 and the moving flag false, keyed by the
                                        // value from pLivingEntity.m_19879_(); the real limb swing
                                        // reaches the alien only through setupAnim in preRender.
                                        getGeoModel().handleAnimations(transformation, pLivingEntity.m_19879_(), new AnimationState(transformation, 0, 0, pPartialTick, false));
                                        // The render type comes from the model for the
                                        // transformation's normal texture, and the vertex consumer
                                        // is null, so defaultRender takes one from pBuffer.
                                        defaultRender(
                                                pPoseStack,
                                                transformation,
                                                pBuffer,
                                                getGeoModel().getRenderType(transformation, getGeoModel().getTextureResource(transformation)),
                                                null,
                                                0f,
                                                pPartialTick,
                                                pPackedLight);

                                        // Called after the GeckoLib draw and before m_85849_, so
                                        // anything it draws sees the same pose-stack state as the
                                        // model.
                                        transformation.render(pPoseStack, pBuffer, pPackedLight, pLivingEntity, pLimbSwing, pLimbSwingAmount, pPartialTick, pAgeInTicks, pNetHeadYaw, pHeadPitch);

                                        pPoseStack.m_85849_();
                                    }
                                }
                            });
                });

    }

    @Override
    public void preRender(PoseStack poseStack, Transformation animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // With the firstperson mod loaded, the armorHead bone is hidden only while that mod
        // reports it is rendering the player, and shown again otherwise. Every alien model then
        // needs an armorHead bone, because get() on an empty Optional throws.
        if (ModList.get().isLoaded("firstperson"))
            model.getBone("armorHead").get().setHidden(FirstPersonAPI.isRenderingPlayer());
        transformation.getAlien().setupAnim(model, currentPlayer, (PlayerModel) m_117386_(), transformation, isReRender, currentLimbSwing, partialTick);
        transformation.getAlien().preRender(poseStack, model, currentPlayer, (PlayerModel) m_117386_(), transformation, isReRender, bufferSource, packedLight);
    }

    @Override
    public void renderChildBones(PoseStack poseStack, Transformation animatable, GeoBone bone,
                                 RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // The alien's renderBone hook runs for each bone before the default recursion into that
        // bone's children.
        transformation.getAlien().renderBone(poseStack, bone, currentPlayer, (PlayerModel) m_117386_(), transformation, isReRender, bufferSource, packedLight);
        GeoRenderer.super.renderChildBones(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick, packedLight, packedOverlay, red, green, blue, alpha);
    }

    public List<GeoRenderLayer<Transformation>> getRenderLayers() {
        return this.renderLayers.getRenderLayers();
    }

    @Override
    public GeoModel getGeoModel() {
        return modelProvider;
    }

    @Override
    public Transformation getAnimatable() {
        return transformation;
    }

    @Override
    public void fireCompileRenderLayersEvent() {
    }

    @Override
    public boolean firePreRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
        // Returning true lets defaultRender go ahead; no event is posted.
        return true;
    }

    @Override
    public void firePostRenderEvent(PoseStack poseStack, BakedGeoModel model, MultiBufferSource bufferSource, float partialTick, int packedLight) {
    }

    @Override
    public void updateAnimatedTextureFrame(Transformation animatable) {
        // Uses the inherited getTextureLocation, unlike the glow layer, which rewrites the texture
        // path to its glow mask.
        AnimatableTexture.setAndUpdate(getTextureLocation(animatable));
    }
}
