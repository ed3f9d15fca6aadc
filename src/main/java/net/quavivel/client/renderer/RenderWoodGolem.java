/*
 * Renders EntityWoodGolem.EC through the living-entity renderer and decides, before each frame,
 * which parts of the model f_115290_ are shown. Visibility depends on camera distance, on whether
 * the golem carries any passenger or a Buddha passenger, and on whether the client's local
 * controller is viewing in first person. These flags are set on the model before the base render
 * draws it. The render type picks translucent, solid or glow layers from the base class's flags,
 * and m_7546_ is left empty so no extra transform is applied there.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.quavivel.client.model.ModelWoodGolem;
import net.quavivel.entity.EntityWoodGolem;

public class RenderWoodGolem extends LivingEntityRenderer<EntityWoodGolem.EC, ModelWoodGolem> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/woodgolem.png");
    /**
     * Kept squared so it compares directly with the squared camera distance, which avoids a square
     * root each frame; golems within 22 blocks show foliage.
     */
    private static final double FULL_DETAIL_DISTANCE_SQR = 22.0d * 22.0d;
    private static final double DRAGON_DISTANCE_SQR = 14.0d * 14.0d;

    public RenderWoodGolem(EntityRendererProvider.Context context) {
        super(context, new ModelWoodGolem(context.m_174023_(ModelWoodGolem.LAYER_LOCATION)), 0);
    }

    @Override
    public boolean m_5523_(EntityWoodGolem.EC livingEntity, Frustum camera, double camX, double camY, double camZ) {
        return super.m_5523_(livingEntity, camera, camX, camY, camZ);
    }

    @Override
    public void m_7392_(EntityWoodGolem.EC entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource bufferIn, int packedLightIn) {
        this.f_114477_ = 0;
        setModelVisibilities(entity, partialTicks);

        super.m_7392_(entity, entityYaw, partialTicks, poseStack, bufferIn, packedLightIn);
    }

    private void setModelVisibilities(EntityWoodGolem.EC entity, float partialTicks) {
        f_115290_.m_8009_(true);
        Vec3 cameraPos = f_114476_.f_114358_.m_90583_();
        double distanceSqr = cameraPos.m_82557_(entity.m_20318_(partialTicks));
        boolean isBuddhaPassenger = entity.isBuddhaPassenger();
        // Any passenger, or a Buddha passenger, counts as ridden and forces full detail at any
        // distance; e.g. at 30 blocks (900 > 484) an unridden golem loses its foliage while a
        // ridden one keeps it.
        boolean isRidden = entity.m_20160_() || isBuddhaPassenger;
        boolean isFullDetail = isRidden || distanceSqr <= FULL_DETAIL_DISTANCE_SQR;
        // Every flag is set explicitly each frame because one model instance draws every golem, so
        // a value left over from the previous golem would otherwise carry over.
        f_115290_.setLowDetail(false);
        f_115290_.setFoliageVisible(isFullDetail);
        // A Buddha passenger hides the dragon part even at full detail.
        f_115290_.setDragonVisible(isFullDetail && !isBuddhaPassenger);
        f_115290_.setHeadCoreVisible(true);
        // Hide the head parts from the rider's own first-person view
        Entity controller = entity.m_146895_();
        Minecraft client = Minecraft.m_91087_();
        // When this holds, the dragon part is also hidden, overriding the distance-based choice
        // made above.
        if(controller != null && client.m_91288_() == controller && client.f_91066_.m_92176_() ==  CameraType.FIRST_PERSON) {
            f_115290_.setHeadAndHatVisible(false);
            f_115290_.setDragonVisible(false);
        }
    }

    @Override
    protected boolean m_6512_(EntityWoodGolem.EC livingEntity) {
        // A Buddha passenger forces false no matter what the base class would decide; otherwise
        // the base decision stands.
        return !livingEntity.isBuddhaPassenger() && super.m_6512_(livingEntity);
    }

    @Override
    @Nullable
    protected RenderType m_7225_(EntityWoodGolem.EC entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // Translucent takes priority over bodyVisible, which takes priority over glowing; with
        // none of the three set the method returns null.
        return translucent ? RenderType.m_110467_(m_5478_(entity))
                : bodyVisible ? RenderType.m_110458_(m_5478_(entity))
                : glowing ? RenderType.m_110491_(m_5478_(entity)) : null;
    }

    @Override
    protected void m_7546_(EntityWoodGolem.EC livingEntity, PoseStack matrixStack, float partialTickTime) {
    }

    @Override
    public ResourceLocation m_5478_(EntityWoodGolem.EC entity) {
        return TEXTURE;
    }
}
