/*
 * Builds and animates the lightning wolf's box model and lets its renderer scale the draw alpha.
 * createBodyLayer defines the parts on a 64 by 64 texture, and the constructor picks up the head
 * and the four legs by name. Each frame, the setup override resets every part, turns the head and
 * swings the legs. The snout is a child of the head, so it turns with it. The tail keeps its baked
 * pose because no code moves it.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityLightningBeast;

/**
 * Lightning beast shaped as a wolf: a lean body, head with snout, four legs and a raised tail.
 * Its alpha can be set for the flickering charge shell.
 */
public class ModelLightningWolf extends PlainBoxModel<EntityLightningBeast.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "lightning_wolf"), "main");
    private final ModelPart head;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;

    public ModelLightningWolf(ModelPart root) {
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
        box(root, "body", 0, 16, -4.0F, -4.0F, -8.0F, 8.0F, 7.0F, 16.0F, 0.0F, 13.0F, 0.0F);
        // The head definition is kept so the snout can hang from it. The snout pivot is 0, 0, 0
        // relative to the head, and its box runs from z -8 to -5, just in front of the head box's
        // front face at -5.
        PartDefinition head = box(root, "head", 0, 0, -3.0F, -3.0F, -5.0F, 6.0F, 6.0F, 5.0F, 0.0F, 11.0F, -8.0F);
        box(head, "snout", 22, 0, -1.5F, -1.0F, -8.0F, 3.0F, 3.0F, 3.0F, 0.0F, 0.0F, 0.0F);
        // The tail starts at z 8, the rear end of the 16-long body, with a fixed 0.6 radian tilt
        // on x. No field holds it and the setup override never rotates it.
        root.m_171599_("tail", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 10.0F),
                PartPose.m_171423_(0.0F, 11.0F, 8.0F, 0.6F, 0.0F, 0.0F));
        box(root, "right_front_leg", 0, 48, -1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F, -3.0F, 16.0F, -6.0F);
        box(root, "left_front_leg", 12, 48, -1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F, 3.0F, 16.0F, -6.0F);
        box(root, "right_hind_leg", 24, 48, -1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F, -3.0F, 16.0F, 6.0F);
        box(root, "left_hind_leg", 36, 48, -1.5F, 0.0F, -1.5F, 3.0F, 8.0F, 3.0F, 3.0F, 16.0F, 6.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(EntityLightningBeast.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        walk(limbSwing, limbSwingAmount, this.rightFrontLeg, this.leftFrontLeg, this.leftHindLeg, this.rightHindLeg);
    }

    /** Alpha used for the next draws, multiplied into the caller's alpha. */
    public void setAlpha(float alpha) {
        // The setup override leaves this value alone, and nothing in this class sets it back.
        this.modelAlpha = alpha;
    }
}
