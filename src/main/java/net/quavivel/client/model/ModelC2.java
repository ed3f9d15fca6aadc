/*
 * Builds and animates a winged model whose head hangs off the end of the neck rather than the
 * root, so turning the neck in m_6973_ carries the head along. Each frame it resets every part,
 * aims the neck with the view angles, then drives the wings and tail from ageInTicks alone, so
 * they keep moving even when the entity stands still.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntityC2;

/**
 * Deidara's C2 clay dragon: a long body, neck and head, two broad wings that beat slowly, and a
 * tail.
 */
public class ModelC2 extends PlainBoxModel<EntityC2.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "c2"), "main");
    private final ModelPart neck;
    private final ModelPart rightWing;
    private final ModelPart leftWing;
    private final ModelPart tail;

    public ModelC2(ModelPart root) {
        super(root);
        // Only the neck is fetched, because the head is its child rather than the root's and moves
        // with it.
        this.neck = root.m_171324_("neck");
        this.rightWing = root.m_171324_("right_wing");
        this.leftWing = root.m_171324_("left_wing");
        this.tail = root.m_171324_("tail");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "body", 0, 16, -5.0F, -4.0F, -10.0F, 10.0F, 8.0F, 20.0F, 0.0F, 12.0F, 0.0F);
        PartDefinition neck = box(root, "neck", 0, 44, -2.0F, -2.0F, -8.0F, 4.0F, 4.0F, 8.0F, 0.0F, 10.0F, -10.0F);
        // A pivot of z -8 relative to the neck matches the far end of the neck box (z -8 to 0), so
        // the head joins at the neck's tip.
        box(neck, "head", 0, 0, -4.0F, -3.0F, -8.0F, 8.0F, 6.0F, 8.0F, 0.0F, 0.0F, -8.0F);
        box(root, "right_wing", 24, 0, -20.0F, -1.0F, -6.0F, 20.0F, 2.0F, 12.0F, -5.0F, 9.0F, -2.0F);
        // Each wing starts at a side of the body (x ±5) and spans 20 outward, putting the tips at
        // ±25; both wings share the texture region at 24, 0.
        box(root, "left_wing", 24, 0, 0.0F, -1.0F, -6.0F, 20.0F, 2.0F, 12.0F, 5.0F, 9.0F, -2.0F);
        box(root, "tail", 32, 44, -2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 14.0F, 0.0F, 12.0F, 10.0F);
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(EntityC2.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.neck, netHeadYaw, headPitch);
        float beat = Mth.m_14089_(ageInTicks * 0.2F) * 0.4F;
        this.rightWing.f_104205_ = beat;
        // Giving the mirrored wings opposite signs keeps the beat symmetric about the body's
        // centre.
        this.leftWing.f_104205_ = -beat;
        // The tail pivot at z 10 is the body's back face; its swing advances at half the wing rate
        // (0.1 against 0.2 per tick) with half the wing factor (0.2 against 0.4).
        this.tail.f_104204_ = Mth.m_14031_(ageInTicks * 0.1F) * 0.2F;
    }
}
