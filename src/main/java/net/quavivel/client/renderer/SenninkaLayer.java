/*
 * Draws a ModelSenninka overlay from state held in a CompoundTag. Players supply it through
 * SenninkaState.copyData, EntitySenninkaClone through a sub-tag of its persistent data, and any
 * other entity gets an empty tag. Stage, mode, flags and ActivationTicks drive the model. For the
 * first 40 ticks the body fades in with a colour ramp, and visible blast parts are drawn in a
 * second pass with fixed light and full colour.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.quavivel.SenninkaState;
import net.quavivel.client.model.ModelSenninka;
import net.quavivel.entity.EntitySenninkaClone;

public class SenninkaLayer<T extends LivingEntity> extends RenderLayer<T, PlayerModel<T>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/jugo.png");
    private final ModelSenninka<T> model;

    public SenninkaLayer(RenderLayerParent<T, PlayerModel<T>> parent, EntityModelSet set) {
        super(parent);
        this.model = new ModelSenninka<>(set.m_171103_(ModelSenninka.LAYER_LOCATION));
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity,
                        float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_5833_()) return;
        if (entity instanceof Player player && SenninkaState.isBerserkerShell(player)) {
            return;
        }
        CompoundTag data = data(entity);
        int stage = data.m_128451_("Stage");
        boolean absorbReady = data.m_128471_("Absorbing");
        boolean cannonActive = data.m_128471_("Cannon");
        boolean needleActive = data.m_128471_("Needle");
        // An empty tag reads as stage 0 with every flag false, so an entity without state draws
        // nothing.
        if (stage <= 0 && !needleActive && !absorbReady && !cannonActive) return;

        poseStack.m_85836_();
        m_117386_().m_102872_(model);
        float ticks = data.m_128451_("ActivationTicks") + partialTick;
        int mode = data.m_128451_("Mode");
        // Stage is raised to at least 1 because the layer also draws when only a flag is set at
        // stage 0.
        model.prepareSenninka(entity, Math.max(1, stage), mode, needleActive, absorbReady, cannonActive, ticks);
        // Blast visibility is saved and then switched off, so the first pass draws only the body;
        // the saved value decides whether the second pass runs.
        boolean blastsAvailable = model.areBlastsVisible();
        model.setBlastsVisible(false);
        int renderLight = packedLight;
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        float alpha = 1.0F;
        // At ticks 10, alpha is 0.5 and green and blue are 0, a red tint. At ticks 30, alpha is 1
        // and green and blue are 0.5. At ticks 40, everything reaches 1. Throughout this window
        // packedLight is replaced by 15728880.
        if (ticks <= 40.0F) {
            float mix = Mth.m_14036_((ticks - 20.0F) / 20.0F, 0.0F, 1.0F);
            alpha = Mth.m_14036_(ticks / 20.0F, 0.0F, 1.0F);
            green = mix;
            blue = mix;
            renderLight = 15728880;
        }
        // The render type switches at the same 40-tick boundary as the colour ramp, from m_110473_
        // to m_110458_, with the same texture.
        RenderType baseRenderType = ticks <= 40.0F ? RenderType.m_110473_(TEXTURE) : RenderType.m_110458_(TEXTURE);
        VertexConsumer vc = buffer.m_6299_(baseRenderType);
        model.m_7695_(poseStack, vc, renderLight, OverlayTexture.f_118083_, red, green, blue, alpha);
        if (blastsAvailable) {
            // The second pass reuses the same model and pose after prepareBlastOnly, at full
            // colour and light 15728880.
            model.prepareBlastOnly();
            VertexConsumer blastVc = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
            model.m_7695_(poseStack, blastVc, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        poseStack.m_85849_();
    }

    private static CompoundTag data(LivingEntity entity) {
        if (entity instanceof Player player) return SenninkaState.copyData(player);
        if (entity instanceof EntitySenninkaClone) return entity.getPersistentData().m_128469_("QuavivelSenninkaState");
        return new CompoundTag();
    }
}
