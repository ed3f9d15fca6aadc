package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Minion split off the Ten Tails: a small tailless beast drawn at the entity's own scale. Far
 * away (lite mode) only head and body are drawn. Built from LegacyPart boxes in the constructor,
 * so its layer is empty.
 */
public class ModelTenTailsSplit<T extends Entity> extends LegacyTailedBeastModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "ten_tails_split"), "main");
    private float renderScale = 1.0F;
    private boolean liteMode;

    public ModelTenTailsSplit() {
        // A tail count of 0 builds the minion without tails.
        super(0);
    }

    public static LayerDefinition createBodyLayer() {
        return LegacyBijuModel.emptyLayer();
    }

    public void setRenderScale(float scale) {
        this.renderScale = scale;
    }

    public void setLiteMode(boolean lite) {
        this.liteMode = lite;
    }

    @Override
    boolean liteMode() {
        return this.liteMode;
    }

    @Override
    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
        // Scaled about the feet (24 units below the model origin), so a small minion still
        // stands on the ground.
        this.currentPoseStack.m_85836_();
        // Positive y points down here, and the feet sit 24/16 = 1.5 below the origin. Shifting by
        // 1.5 * (1 - s) keeps them there: with s 0.5 the shift is 0.75, and 0.75 + 1.5 * 0.5 =
        // 1.5.
        this.currentPoseStack.m_252880_(0.0F, 1.5F * (1.0F - this.renderScale), 0.0F);
        this.currentPoseStack.m_85841_(this.renderScale, this.renderScale, this.renderScale);
        super.func_78088_a(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch, scale);
        // This pop must pair with the push above, or the scale leaks into everything drawn later
        // on the same stack.
        this.currentPoseStack.m_85849_();
    }
}
