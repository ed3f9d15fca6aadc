package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.entity.EntitySnake;

/**
 * Summoned snake: a raised head on a chain of body segments that slither from side to side. An
 * aggressive snake rears its head higher.
 */
public class ModelSnake<T extends EntitySnake.EntityCustom> extends PlainBoxModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "snake"), "main");
    private final ModelPart head;
    private final ModelPart segment0;
    private final ModelPart segment1;
    private final ModelPart segment2;
    private final ModelPart segment3;
    private final ModelPart[] segments;
    private boolean aggressive;

    public ModelSnake(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.segment0 = root.m_171324_("segment0");
        this.segment1 = root.m_171324_("segment1");
        this.segment2 = root.m_171324_("segment2");
        this.segment3 = root.m_171324_("segment3");
        // The array runs from front to back. The index sets both the phase lag and the amplitude
        // of each segment's swing.
        this.segments = new ModelPart[] { this.segment0, this.segment1, this.segment2, this.segment3 };
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "head", 0, 0, -3.0F, -3.0F, -6.0F, 6.0F, 5.0F, 6.0F, 0.0F, 18.0F, -10.0F);
        // The segments are spaced 6 apart along z, which matches their 6-deep boxes, so they sit
        // end to end. The thinner tail segment starts at z 10.
        box(root, "segment0", 0, 16, -3.0F, -3.0F, 0.0F, 6.0F, 5.0F, 6.0F, 0.0F, 21.0F, -8.0F);
        box(root, "segment1", 0, 16, -3.0F, -3.0F, 0.0F, 6.0F, 5.0F, 6.0F, 0.0F, 21.0F, -2.0F);
        box(root, "segment2", 0, 16, -3.0F, -3.0F, 0.0F, 6.0F, 5.0F, 6.0F, 0.0F, 21.0F, 4.0F);
        box(root, "segment3", 0, 16, -2.0F, -2.0F, 0.0F, 4.0F, 4.0F, 8.0F, 0.0F, 22.0F, 10.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        // The offset is added to the baked position that the reset restored, so it never builds up
        // across frames. Segment 0 swings by up to 1x limbSwingAmount and segment 3 by up to 4x.
        // At rest (limbSwingAmount 0) the body lies straight.
        for (int i = 0; i < this.segments.length; i++) {
            // A wave runs down the body: each segment lags the one in front of it.
            this.segments[i].f_104200_ += Mth.m_14031_(ageInTicks * 0.3F - i * 0.9F) * (1.0F + i) * limbSwingAmount;
        }
        // The rear is applied after look(), so it adds to the look instead of being overwritten by
        // it. The head rises by 4 and tilts a further -0.3.
        if (this.aggressive) {
            this.head.f_104201_ -= 4.0F;
            this.head.f_104203_ -= 0.3F;
        }
    }

    /** Read before each draw: an aggressive snake rears up. The partial tick is already part of ageInTicks. */
    public void setRenderState(T entity, float partialTicks) {
        // The flag stays on the model until the next call, so it must be set before posing each
        // snake.
        this.aggressive = entity.getPhase() == EntitySnake.Phase.AGGRESSIVE;
    }
}
