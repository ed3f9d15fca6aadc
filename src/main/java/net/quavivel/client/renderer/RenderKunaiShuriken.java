/*
 * Draws kunai and shuriken projectiles, which share one entity class, by rendering the stack from
 * getRenderItem(). The orientation depends on the entity's registered type. A shuriken takes the
 * rotation supplied by this.f_114476_ plus a fixed half turn. Any other type is turned by its own
 * two angles, with the first offset by -90 degrees. The pose is pushed and popped around the item
 * so these turns don't reach the inherited drawing that follows.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.init.ModEntities;

public class RenderKunaiShuriken extends EntityRenderer<EntityKunaiShuriken> {

    private final ItemRenderer itemRenderer;

    public RenderKunaiShuriken(EntityRendererProvider.Context context) {
        super(context);
        this.itemRenderer = context.m_174025_();
    }

    /**
     * A null registry object counts as not a shuriken, so the entity then takes the angle-based
     * branch in the draw method.
     */
    private boolean isShuriken(EntityKunaiShuriken e) {
        return ModEntities.SHURIKEN_PROJECTILE != null && e.m_6095_() == ModEntities.SHURIKEN_PROJECTILE.get();
    }

    @Override
    public void m_7392_(EntityKunaiShuriken entity, float entityYaw, float partialTicks, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        poseStack.m_85836_();

        if (isShuriken(entity)) {
            // For a shuriken, the entity's own angles are ignored entirely. Its orientation comes
            // only from the f_114476_ rotation, followed by a fixed 180 degree turn.
            poseStack.m_252781_(this.f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0f));
        } else {
            // The yaw-like angle is offset by -90 degrees, while the second angle is applied as
            // computed from partialTicks and the stored and current values.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19859_, entity.m_146908_()) - 90.0f));
            poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTicks, entity.f_19860_, entity.m_146909_())));
        }

        this.itemRenderer.m_269128_(
                entity.getRenderItem(),
                ItemDisplayContext.GROUND,
                packedLight,
                OverlayTexture.f_118083_,
                poseStack,
                buffer,
                entity.m_9236_(),
                entity.m_19879_()
        );

        poseStack.m_85849_();
        super.m_7392_(entity, entityYaw, partialTicks, poseStack, buffer, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(EntityKunaiShuriken entity) {
        return TextureAtlas.f_118259_;
    }
}
