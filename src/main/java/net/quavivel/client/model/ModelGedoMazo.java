/*
 * Builds and animates a humanoid box model with the same part layout, texture regions and walk
 * order as ModelEnma, but typed to EntityGedoStatue.EntityCustom so m_6973_ receives that entity.
 * Each frame every part is reset, the head follows the view angles and walk swings the arms and
 * legs; the body is never fetched and keeps its baked pose.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityGedoStatue;

/**
 * The Gedo Mazo statue: a humanoid figure; the renderer scales it to its giant size.
 */
public class ModelGedoMazo extends PlainBoxModel<EntityGedoStatue.EntityCustom> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "gedo_mazo"), "main");
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ModelGedoMazo(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The head box sits above its pivot at the origin (y -8 to 0), while the body and legs
        // hang downward, with the legs starting from pivots at y 12 where the 12-tall body ends.
        box(root, "head", 0, 0, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, 0.0F, 0.0F);
        box(root, "body", 16, 16, -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        box(root, "right_arm", 40, 16, -3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, -5.0F, 2.0F, 0.0F);
        box(root, "left_arm", 32, 48, -1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 5.0F, 2.0F, 0.0F);
        box(root, "right_leg", 0, 16, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, -1.9F, 12.0F, 0.0F);
        box(root, "left_leg", 16, 48, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 1.9F, 12.0F, 0.0F);
        // The 64 by 64 size leaves room for the separate left-limb regions at row 48.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(EntityGedoStatue.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        // This uses the same slot order as ModelEnma: right arm, right leg, left leg, left arm.
        walk(limbSwing, limbSwingAmount, this.rightArm, this.rightLeg, this.leftLeg, this.leftArm);
    }
}
