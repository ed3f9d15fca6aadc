/*
 * Builds and animates a squat doll model: createBodyLayer stacks a head on a body with arms and
 * legs, the constructor keeps only the head and the two legs, and m_6973_ resets every part each
 * frame, turns the head and swings the legs through walk. The arms are never fetched, so after the
 * reset they hold their baked pose.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityC3;

/**
 * Deidara's C3 clay bomb: a squat doll with a round body, a head and stubby arms and legs.
 */
public class ModelC3 extends PlainBoxModel<EntityC3.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "c3"), "main");
    private final ModelPart head;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ModelC3(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The body runs y -12 to 0 from a pivot at 20, spanning 8 to 20; the head pivot at 8 and
        // the leg pivots at 20 sit on its top and bottom faces.
        box(root, "body", 0, 16, -7.0F, -12.0F, -6.0F, 14.0F, 12.0F, 12.0F, 0.0F, 20.0F, 0.0F);
        box(root, "head", 0, 0, -5.0F, -8.0F, -5.0F, 10.0F, 8.0F, 10.0F, 0.0F, 8.0F, 0.0F);
        box(root, "right_arm", 40, 16, -3.0F, -1.0F, -2.0F, 3.0F, 8.0F, 4.0F, -7.0F, 10.0F, 0.0F);
        // The arms share the texture region at 40, 16, just as the legs share 0, 40, so each pair
        // draws the same pixels.
        box(root, "left_arm", 40, 16, 0.0F, -1.0F, -2.0F, 3.0F, 8.0F, 4.0F, 7.0F, 10.0F, 0.0F);
        box(root, "right_leg", 0, 40, -2.0F, 0.0F, -2.0F, 4.0F, 4.0F, 4.0F, -3.0F, 20.0F, 0.0F);
        box(root, "left_leg", 0, 40, -2.0F, 0.0F, -2.0F, 4.0F, 4.0F, 4.0F, 3.0F, 20.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(EntityC3.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        walk(limbSwing, limbSwingAmount, this.rightLeg, this.leftLeg);
    }
}
