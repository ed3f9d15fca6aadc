/*
 * Builds and animates a bird model: createBodyLayer hangs a beak off the head and puts the wings,
 * tail and legs on the root, and m_6973_ resets every part, turns the head, walks the legs and
 * then sets the wing angle from ageInTicks. Because the beak is the head's child it follows the
 * head's turn, while the tail is never fetched and keeps its baked pose. The wing angle depends on
 * the result of m_20096_, which is read fresh each frame, so nothing is stored between frames.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityGiantBird;

/**
 * Giant summoned bird: body, head with beak, two wings that flap, a tail fan and two legs.
 */
public class ModelGiantBird extends PlainBoxModel<EntityGiantBird.EntityCustom> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "giant_bird"), "main");
    private final ModelPart head;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public ModelGiantBird(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.rightWing = root.m_171324_("right_wing");
        this.leftWing = root.m_171324_("left_wing");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "body", 0, 16, -5.0F, -5.0F, -8.0F, 10.0F, 10.0F, 16.0F, 0.0F, 12.0F, 0.0F);
        PartDefinition head = box(root, "head", 0, 0, -3.0F, -4.0F, -6.0F, 6.0F, 6.0F, 6.0F, 0.0F, 8.0F, -8.0F);
        // The beak pivot equals the head's, and its box reaches from z -10 to -6, just past the
        // head's front face at -6.
        box(head, "beak", 24, 0, -1.0F, -2.0F, -10.0F, 2.0F, 2.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        // The wings are thin (1 tall), start at the body's sides (x ±5) and span 18 outward; both
        // use the texture region at 52, 16.
        box(root, "right_wing", 52, 16, -18.0F, -1.0F, -6.0F, 18.0F, 1.0F, 12.0F, -5.0F, 9.0F, -1.0F);
        box(root, "left_wing", 52, 16, 0.0F, -1.0F, -6.0F, 18.0F, 1.0F, 12.0F, 5.0F, 9.0F, -1.0F);
        box(root, "tail", 0, 44, -4.0F, -1.0F, 0.0F, 8.0F, 1.0F, 10.0F, 0.0F, 10.0F, 8.0F);
        box(root, "right_leg", 40, 0, -1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F, -3.0F, 17.0F, 0.0F);
        box(root, "left_leg", 40, 0, -1.0F, 0.0F, -1.0F, 2.0F, 7.0F, 2.0F, 3.0F, 17.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(EntityGiantBird.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        walk(limbSwing, limbSwingAmount, this.rightLeg, this.leftLeg);
        // Wings flap faster off the ground; on the ground they rest folded.
        boolean flying = !entity.m_20096_();
        // The argument advances 0.6 per tick, three times the C2 wing rate, with an amplitude
        // factor of 0.7; a zero flap writes zero to both wings.
        float flap = flying ? Mth.m_14089_(ageInTicks * 0.6F) * 0.7F : 0.0F;
        this.rightWing.f_104205_ = flap;
        this.leftWing.f_104205_ = -flap;
    }
}
