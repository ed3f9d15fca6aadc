/*
 * Builds two arm-only humanoid layers, default and slim, from one factory. The two differ only in
 * arm width, right-arm offset and shoulder height. renderArms then draws the two arms on their
 * own. Every other humanoid part exists but is empty, so a full render shows only the plated arms.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Steel Release armour over the arms: a plate shell around each arm, slightly larger than the
 * arm, in default-width and slim variants. Only the arms carry geometry.
 */
public class ModelSteelArmor<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation DEFAULT_LAYER =
            new ModelLayerLocation(new ResourceLocation("quavivel", "steel_armor_default"), "main");
    public static final ModelLayerLocation SLIM_LAYER =
            new ModelLayerLocation(new ResourceLocation("quavivel", "steel_armor_slim"), "main");

    public ModelSteelArmor(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createDefaultLayer() {
        return createLayer(false);
    }

    public static LayerDefinition createSlimLayer() {
        return createLayer(true);
    }

    private static LayerDefinition createLayer(boolean slim) {
        MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = meshDefinition.m_171576_();
        // These replace the mesh's parts with empty ones. Each name must still exist because the
        // humanoid base looks every part up when the model is constructed.
        root.m_171599_("head", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("hat", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("body", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        root.m_171599_("right_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        // Slim arms are 3 wide and hang half a unit lower; the right arm's inner edge moves in so
        // its outer edge stays put.
        float width = slim ? 3.0F : 4.0F;
        // Worked: the default right arm spans x -3 to 1 and the left -1 to 3. Slim gives -2 to 1
        // and -1 to 2, and both pivots drop from y 2 to 2.5.
        float rightX = slim ? -2.0F : -3.0F;
        float y = slim ? 2.5F : 2.0F;
        // Each plate box is grown by 0.3 on every side.
        CubeDeformation plate = new CubeDeformation(0.3F);
        root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(rightX, -2.0F, -2.0F, width, 12.0F, 4.0F, plate),
                PartPose.m_171419_(-5.0F, y, 0.0F));
        root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(16, 0).m_171488_(-1.0F, -2.0F, -2.0F, width, 12.0F, 4.0F, plate),
                PartPose.m_171419_(5.0F, y, 0.0F));
        // A 4×12×4 box unwraps to 2·(4+4) = 16 by 4+12 = 16 texels, so arms at u 0 and u 16
        // exactly fill the 32×16 sheet. Slim arms use 14 of each 16 columns.
        return LayerDefinition.m_171565_(meshDefinition, 32, 16);
    }

    public void renderArms(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Draws the arm parts in whatever pose they currently hold, with the given tint, without
        // walking the empty parts.
        this.f_102811_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        this.f_102812_.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
