/*
 * Draws the Buddha1000 entity through the parent LivingEntityRenderer path with a ModelBudha1000
 * and the constructor argument 10.0f. Before each draw, m_7392_ passes two flags to the model
 * through resetBuddhaVisibility: whether the entity is sitting, and whether its rider is the
 * client's m_91288_ entity viewed in first person. It then hands off to the parent. m_7225_ picks
 * the render layer on each call and can return null to skip the body. m_5523_ returns true for
 * every entity and camera.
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
import net.quavivel.client.model.ModelBudha1000;
import net.quavivel.entity.EntityBuddha1000;

public class RenderBuddha1000 extends LivingEntityRenderer<EntityBuddha1000.EC, ModelBudha1000<EntityBuddha1000.EC>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/budha1000.png");

    public RenderBuddha1000(EntityRendererProvider.Context context) {
        super(context, new ModelBudha1000<>(context.m_174023_(ModelBudha1000.LAYER_LOCATION)), 10.0f);
    }

    @Override
    public boolean m_5523_(EntityBuddha1000.EC entity, Frustum camera, double camX, double camY, double camZ) {
        return true;
    }

    @Override
    public void m_7392_(EntityBuddha1000.EC entity, float entityYaw, float partialTicks, PoseStack poseStack,
                        MultiBufferSource buffer, int packedLight) {
        Entity rider = entity.m_146895_();
        Minecraft minecraft = Minecraft.m_91087_();
        // True only when a rider exists, is the entity returned by m_91288_, and the camera type
        // is FIRST_PERSON. No rider, or any other viewer or camera type, gives false.
        boolean firstPersonRider = rider != null
                && minecraft.m_91288_() == rider
                && minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON;
        // The flags are stored on the model, which this renderer keeps for every entity it draws.
        // They are reset here, before the parent draw, so each entity's draw uses its own values.
        this.f_115290_.resetBuddhaVisibility(
                entity.isSitting(), firstPersonRider);
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * 按透明、可见和发光状态选择渲染层；都不满足时不渲染。
     */
    @Override
    @Nullable
    protected RenderType m_7225_(EntityBuddha1000.EC entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The checks run in this order, so a translucent entity gets m_110467_ even when
        // bodyVisible is also true. glowing matters only when neither flag is set.
        if (translucent) {
            return RenderType.m_110467_(TEXTURE);
        }
        if (bodyVisible) {
            return RenderType.m_110458_(TEXTURE);
        }
        return glowing ? RenderType.m_110491_(TEXTURE) : null;
    }

    @Override
    public ResourceLocation m_5478_(EntityBuddha1000.EC entity) {
        return TEXTURE;
    }
}
