/*
 * Builds and animates a four-legged box model: createBodyLayer lays out a body, head and four
 * legs, the constructor keeps the head and legs that move, and each frame m_6973_ resets every
 * part, turns the head with the view angles and hands the legs to walk. The part names given to
 * box in createBodyLayer are the ones the constructor looks up, so renaming a part means changing
 * it in both places.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityC1;

/**
 * Deidara's C1 clay spider: a small body and head on four splayed legs.
 */
public class ModelC1 extends PlainBoxModel<EntityC1.EC> {
    /**
     * Key for this model's layer; every model here pairs its own path with the same "main" layer
     * name.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "c1"), "main");
    private final ModelPart head;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;

    public ModelC1(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // The body box runs y -3 to 3 about its pivot at 18, so it spans 15 to 21, and the legs
        // hang from pivots inside it at 19.
        box(root, "body", 0, 16, -4.0F, -3.0F, -4.0F, 8.0F, 6.0F, 8.0F, 0.0F, 18.0F, 0.0F);
        box(root, "head", 0, 0, -3.0F, -3.0F, -5.0F, 6.0F, 5.0F, 5.0F, 0.0F, 18.0F, -4.0F);
        // Legs are 5 tall from pivots at y 19, reaching 24; they sit at x ±4 and z ±3, the corners
        // of the body.
        box(root, "right_front_leg", 0, 48, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, -4.0F, 19.0F, -3.0F);
        box(root, "left_front_leg", 16, 48, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, 4.0F, 19.0F, -3.0F);
        box(root, "right_hind_leg", 32, 48, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, -4.0F, 19.0F, 3.0F);
        box(root, "left_hind_leg", 48, 48, -1.0F, 0.0F, -1.0F, 2.0F, 5.0F, 2.0F, 4.0F, 19.0F, 3.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(EntityC1.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        // The legs go in the order right front, left front, left hind, right hind, so slots one
        // and three hold one diagonal pair and slots two and four hold the other.
        walk(limbSwing, limbSwingAmount, this.rightFrontLeg, this.leftFrontLeg, this.leftHindLeg, this.rightHindLeg);
    }
}
