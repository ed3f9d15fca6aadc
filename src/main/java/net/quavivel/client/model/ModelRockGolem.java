/*
 * Builds and animates the rock golem's box model. It puts six parts on the root of a 64 by 64
 * texture and keeps five of them as fields. Each frame, a setup override resets every part, turns
 * the head and swings the arms and legs.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityEarthGolem;

/**
 * Earth golem: a broad humanoid of rock with long arms.
 */
public class ModelRockGolem extends PlainBoxModel<EntityEarthGolem.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "rock_golem"), "main");
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ModelRockGolem(ModelPart root) {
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
        box(root, "head", 0, 0, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, 2.0F, 0.0F);
        // The body is 14 wide, from x -7 to 7, and spans y 2 to 14, between the head's bottom at y
        // 2 and the leg pivots at y 14.
        box(root, "body", 0, 16, -7.0F, 0.0F, -4.0F, 14.0F, 12.0F, 8.0F, 0.0F, 2.0F, 0.0F);
        // The arms pivot at x ±9, two units out from the body's sides, and hang from y 2 to 18,
        // past the body's bottom at 14. Both arms use texture start 44, 16, right after the body's
        // strip, which is 2 × (8 + 14) = 44 wide.
        box(root, "right_arm", 44, 16, -4.0F, -2.0F, -2.0F, 4.0F, 16.0F, 4.0F, -9.0F, 4.0F, 0.0F);
        box(root, "left_arm", 44, 16, 0.0F, -2.0F, -2.0F, 4.0F, 16.0F, 4.0F, 9.0F, 4.0F, 0.0F);
        // The legs run from y 14 to 24. Their texture starts, 0 and 20, are one leg strip's width
        // apart: 2 × (5 + 5) = 20.
        box(root, "right_leg", 0, 40, -2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F, -3.0F, 14.0F, 0.0F);
        box(root, "left_leg", 20, 40, -2.5F, 0.0F, -2.5F, 5.0F, 10.0F, 5.0F, 3.0F, 14.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(EntityEarthGolem.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        walk(limbSwing, limbSwingAmount, this.rightArm, this.rightLeg, this.leftLeg, this.leftArm);
    }
}
