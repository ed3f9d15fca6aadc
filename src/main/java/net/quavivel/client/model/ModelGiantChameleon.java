/*
 * Builds and animates a four-legged lizard model that also carries a per-model alpha: each frame
 * m_6973_ resets every part, turns the head, walks the legs and bends the tail, while setAlpha
 * only stores a value in modelAlpha for the draws that follow. The per-part reset in m_6973_ does
 * not touch modelAlpha, so the value persists until setAlpha is called again, and a caller that
 * fades the model must set it back for later draws.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityGiantChameleon;

/**
 * Giant chameleon: a low body on four legs, a head and a curled tail. Its alpha follows the
 * entity's visibility, so it can fade out while it camouflages.
 */
public class ModelGiantChameleon extends PlainBoxModel<EntityGiantChameleon.EntityCustom> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "giant_chameleon"), "main");
    private final ModelPart head;
    private final ModelPart tail;
    private final ModelPart rightFrontLeg;
    private final ModelPart leftFrontLeg;
    private final ModelPart rightHindLeg;
    private final ModelPart leftHindLeg;

    public ModelGiantChameleon(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.tail = root.m_171324_("tail");
        this.rightFrontLeg = root.m_171324_("right_front_leg");
        this.leftFrontLeg = root.m_171324_("left_front_leg");
        this.rightHindLeg = root.m_171324_("right_hind_leg");
        this.leftHindLeg = root.m_171324_("left_hind_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "body", 0, 16, -6.0F, -5.0F, -10.0F, 12.0F, 9.0F, 20.0F, 0.0F, 15.0F, 0.0F);
        box(root, "head", 0, 0, -5.0F, -5.0F, -8.0F, 10.0F, 8.0F, 8.0F, 0.0F, 13.0F, -10.0F);
        // The tail pivot at z 10 is the body's back face (the body spans z -10 to 10), and the
        // tail box extends 16 behind it.
        box(root, "tail", 64, 0, -2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 16.0F, 0.0F, 12.0F, 10.0F);
        box(root, "right_front_leg", 0, 48, -2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, -6.0F, 18.0F, -7.0F);
        box(root, "left_front_leg", 16, 48, -2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, 6.0F, 18.0F, -7.0F);
        box(root, "right_hind_leg", 32, 48, -2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, -6.0F, 18.0F, 7.0F);
        box(root, "left_hind_leg", 48, 48, -2.0F, 0.0F, -2.0F, 4.0F, 6.0F, 4.0F, 6.0F, 18.0F, 7.0F);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(EntityGiantChameleon.EntityCustom entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        // This uses the same leg order as ModelC1: slots one and three are right front and left
        // hind, and slots two and four are left front and right hind.
        walk(limbSwing, limbSwingAmount, this.rightFrontLeg, this.leftFrontLeg, this.leftHindLeg, this.rightHindLeg);
        // The tail angle is offset by -0.3 with a small term added on top, scaled by 0.1 and
        // advancing only 0.05 per tick, so the added term changes slowly.
        this.tail.f_104203_ = -0.3F + Mth.m_14031_(ageInTicks * 0.05F) * 0.1F;
    }

    /** Alpha used for the next draws, multiplied into the caller's alpha. */
    public void setAlpha(float alpha) {
        // The value is stored as given with no clamping, so the caller must keep it within
        // whatever range the draw accepts.
        this.modelAlpha = alpha;
    }
}
