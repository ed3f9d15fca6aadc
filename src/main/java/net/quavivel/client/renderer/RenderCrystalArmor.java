/*
 * Draws a translucent crystal armor model over the entity's summoner, posed from the summoner's
 * own animation state rather than the armor entity's. Each draw call copies the summoner's flags
 * and interpolated angles into the shared model and poses it. It then draws the model inside a
 * pushed pose, with an alpha that ramps up from the armor entity's age.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.client.model.ModelCrystalArmor;
import net.quavivel.entity.EntityCrystalArmor;

public class RenderCrystalArmor extends EntityRenderer<EntityCrystalArmor.EC> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/crystal_blade.png");
    /**
     * Typed for LivingEntity because the model is posed from the summoner, not from the armor
     * entity.
     */
    private final ModelCrystalArmor<LivingEntity> ARMOR;

    public RenderCrystalArmor(EntityRendererProvider.Context renderManagerIn) {
        super(renderManagerIn);
        this.f_114477_ = 0.0F;
        this.ARMOR = new ModelCrystalArmor<LivingEntity>(renderManagerIn.m_174023_(ModelCrystalArmor.LAYER_LOCATION));
    }

    @Override
    public void m_7392_(EntityCrystalArmor.EC entity, float yawIn, float partialTicks, PoseStack matrixStackIn, MultiBufferSource bufferIn, int packedLightIn) {
        LivingEntity user = entity.getSummoner();
        // Hidden for the local player in first person.
        if (user == null || (user.equals(Minecraft.m_91087_().f_91075_) && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()))
            return;
        // Each value blends the summoner's previous and current tick values by partialTicks, so
        // the armor moves smoothly between ticks.
        float entityYaw = Mth.m_14189_(partialTicks, user.f_20884_, user.f_20883_);
        float headYaw = Mth.m_14189_(partialTicks, user.f_20886_, user.f_20885_);
        float rotationPitch = Mth.m_14179_(partialTicks, user.f_19860_, user.m_146909_());
        float limbSwing = user.f_267362_.m_267590_(partialTicks);
        float limbSwingAmount = user.f_267362_.m_267711_(partialTicks);
        float ageInTicks = user.f_19797_ + partialTicks;
        // The flag fields are assigned on each call because the one model instance is shared by
        // every armor entity this renderer draws, and it holds whatever the last call left in it.
        this.ARMOR.f_102610_ = user.m_6162_();
        this.ARMOR.f_102609_ = user.m_20159_();
        this.ARMOR.f_102608_ = user.m_21324_(partialTicks);
        this.ARMOR.f_102817_ = user.m_6047_();
        this.ARMOR.m_6839_(user, limbSwing, limbSwingAmount, partialTicks);
        // The head angle passed is relative to the body: headYaw minus entityYaw.
        this.ARMOR.m_6973_(user, limbSwing, limbSwingAmount, ageInTicks, headYaw - entityYaw, rotationPitch);
        matrixStackIn.m_85836_();
        matrixStackIn.m_252781_(Axis.f_252436_.m_252977_(180.0F - entityYaw));
        // The flip on x and y, followed by the shift of -1.501 on y, places the model relative to
        // the entity's origin.
        matrixStackIn.m_85841_(-1.0F, -1.0F, 1.0F);
        matrixStackIn.m_252880_(0.0F, -1.501F, 0.0F);
        // Alpha grows by 0.035 per tick and caps at 0.7, which it reaches at 20 ticks; at 10 ticks
        // it is 0.35.
        float alpha = Math.min((entity.f_19797_ + partialTicks) * 0.035F, 0.7F);
        VertexConsumer ivertexbuilder = bufferIn.m_6299_(RenderType.m_110473_(TEXTURE));
        this.ARMOR.m_7695_(matrixStackIn, ivertexbuilder, 15728880, OverlayTexture.f_118083_, 1.0F, 1.0F, 1.0F, alpha);
        matrixStackIn.m_85849_();
    }
    @Override
    public ResourceLocation m_5478_(EntityCrystalArmor.EC entity) {
        return TEXTURE;
    }
}
