/*
 * Draws the glow-mask pass of a player's current alien transformation on top of the player, using
 * a GeckoLib renderer with an AlienModelProvider model. m_6494_ reads the Omnitrix capability from
 * the stack in the wrist slot of the clothes inventory capability. It draws only when the current
 * alien is a glowing alien that should glow for this player and the transformation should render.
 * Before drawing it stores the player, transformation and limb swing in fields, because preRender
 * and getTextureLocation read those fields rather than their arguments. With the shimmer mod
 * loaded the draw goes through ShimmerUtil's bloom callback; otherwise it draws with a custom eyes
 * render type directly.
 */
package callaria.ben10.client.alien;

import callaria.ben10.client.CustomRenderType;
import callaria.ben10.client.util.ShimmerUtil;
import callaria.ben10.common.aliens.Transformation;
import callaria.ben10.common.capabilities.OmnitrixProvider;

import com.lowdragmc.shimmer.client.shader.RenderUtils;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import grillo78.clothes_mod.common.capabilities.ClothesInvWrapper;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import java.util.List;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.fml.ModList;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.texture.AnimatableTexture;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoRenderer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.renderer.layer.GeoRenderLayersContainer;

public class AlienGlowingLayer<T extends Player, M extends PlayerModel<T>>
        extends RenderLayer<T, M> implements GeoRenderer<Transformation> {

    protected final GeoRenderLayersContainer<Transformation> renderLayers = new GeoRenderLayersContainer<>(this);
    private GeoModel modelProvider = new AlienModelProvider();
    /**
     * Shared per-call state, written in m_6494_ and read by preRender, getTextureLocation and
     * getAnimatable, so all three must be set before any defaultRender call.
     */
    private Player currentPlayer;
    private Transformation transformation;
    private float currentLimbSwing;

    public Transformation getTransformation() {
        return transformation;
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public AlienGlowingLayer(RenderLayerParent<T, M> pRenderer) {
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
                                // The null check comes first, so isGlowingAlien and shouldGlow are
                                // never called on a missing alien; a player with no alien or a
                                // non-glowing one gets no glow pass at all.
                                if (omnitrix.getCurrentAlien() != null && omnitrix.getCurrentAlien().isGlowingAlien() && omnitrix.getCurrentAlien().shouldGlow(currentPlayer)) {
                                    currentLimbSwing = pLimbSwing;
                                    transformation = omnitrix.getCurrentTransformation();
                                    if (transformation.shouldRender(currentPlayer)) {
                                        // This m_85836_ call and the m_85849_ call below sit
                                        // inside the same shouldRender branch, so either both run
                                        // or neither does.
                                        pPoseStack.m_85836_();

                                        // These values, (0, 1.5, 0) and then (-1, -1, 1), are the
                                        // same ones AlienLayer applies before drawing the base
                                        // model, so the glow mask lines up with that model.
                                        pPoseStack.m_252880_(
                                                0f,
                                                1.5f,
                                                0f);
                                        pPoseStack.m_85841_(-1, -1, 1);
                                        if (ModList.get().isLoaded("shimmer")) {
                                            // The copy keeps the pose as it stands at this point
                                            // for the callback to draw with, since the original is
                                            // still changed by m_85849_ after this branch.
                                            PoseStack finalPoseStack = RenderUtils.copyPoseStack(pPoseStack);
                                            Transformation finalTransformation = transformation;
                                            ShimmerUtil.renderBloomTexture(bufferSource -> {
                                                    // The shared fields are set again inside the
                                                    // callback, so preRender and getTextureLocation read
                                                    // this player's values even if another call changed
                                                    // the fields before the callback ran.
                                                    currentPlayer = pLivingEntity;
                                                    transformation = finalTransformation;
                                                    currentLimbSwing = pLimbSwing;
                                                    // Here the render type is null and the vertex
                                                    // consumer comes from the callback's buffer source
                                                    // with the custom eyes type, the reverse of the else
                                                    // branch.
                                                    defaultRender(
                                                            finalPoseStack,
                                                            finalTransformation,
                                                            pBuffer,
                                                            null,
                                                            bufferSource.m_6299_(CustomRenderType.customEyes(getTextureLocation(finalTransformation))),
                                                            0f,
                                                            pPartialTick,
                                                            pPackedLight);
                                            });
                                        } else {
                                            // Without shimmer the custom eyes render type is
                                            // passed and the vertex consumer is null, so
                                            // defaultRender takes its buffer from pBuffer.
                                            defaultRender(
                                                    pPoseStack,
                                                    transformation,
                                                    pBuffer,
                                                    CustomRenderType.customEyes(getTextureLocation(transformation)),
                                                    null,
                                                    0f,
                                                    pPartialTick,
                                                    pPackedLight);
                                        }

                                        pPoseStack.m_85849_();
                                    }
                                }
                            });
                });

    }

    @Override
    public ResourceLocation getTextureLocation(Transformation animatable) {
        // Ignores animatable and reads the transformation field, so it relies on m_6494_ having
        // set it. The namespace is kept and the path rewritten: "x_timeout.png" becomes
        // "x_timeout_glowmask.png" and then "x_glowmask.png", so a timeout texture uses the same
        // glow mask as the normal one.
        return new ResourceLocation(getGeoModel().getTextureResource(transformation).m_135827_(),
                getGeoModel().getTextureResource(transformation).m_135815_().replace(".png", "_glowmask.png").replace("_timeout", ""));
    }

    @Override
    public void updateAnimatedTextureFrame(Transformation animatable) {
        AnimatableTexture.setAndUpdate(getTextureLocation(animatable));
    }

    @Override
    public void preRender(PoseStack poseStack, Transformation animatable, BakedGeoModel model, @Nullable MultiBufferSource bufferSource, @Nullable VertexConsumer buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // setupAnim runs before the alien's own preRender, and both get the stored player and limb
        // swing rather than values from the arguments; the parent's model is cast to PlayerModel
        // for them.
        transformation.getAlien().setupAnim(model, currentPlayer, (PlayerModel) m_117386_(), transformation, isReRender, currentLimbSwing, partialTick);
        transformation.getAlien().preRender(poseStack, model, currentPlayer, (PlayerModel) m_117386_(), transformation, isReRender, bufferSource, packedLight);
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
}
