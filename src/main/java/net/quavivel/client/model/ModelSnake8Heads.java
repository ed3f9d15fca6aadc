/*
 * Builds a fixed body slab with eight necks spaced evenly on a circle of radius 10 around its
 * centre, each with a head at its tip, and poses only the necks each frame. Two fields set from
 * outside feed that pose: setRenderState turns the entity's age into a rise fraction, and
 * setHideHeadsForRiderCamera stores a visibility flag. m_6973_ reads both, so they must be set
 * before it runs for the frame to use fresh values.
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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntitySnake8Heads;

/**
 * Eight-headed snake: a coiled body with eight long necks rising around it, each ending in a
 * head. The necks rise out of the body over the first two seconds of the summon and sway apart;
 * they are hidden for a rider looking in first person.
 */
public class ModelSnake8Heads extends PlainBoxModel<EntitySnake8Heads.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "snake_8_heads"), "main");
    private final ModelPart neck0;
    private final ModelPart neck1;
    private final ModelPart neck2;
    private final ModelPart neck3;
    private final ModelPart neck4;
    private final ModelPart neck5;
    private final ModelPart neck6;
    private final ModelPart neck7;
    private final ModelPart[] necks;
    /**
     * Starts at 1, fully risen, so the necks stand upright if no render state has been set yet.
     */
    private float risen = 1.0F;
    /**
     * Kept until changed, so every later frame uses the last value passed in.
     */
    private boolean hideHeads;

    public ModelSnake8Heads(ModelPart root) {
        super(root);
        this.neck0 = root.m_171324_("neck0");
        this.neck1 = root.m_171324_("neck1");
        this.neck2 = root.m_171324_("neck2");
        this.neck3 = root.m_171324_("neck3");
        this.neck4 = root.m_171324_("neck4");
        this.neck5 = root.m_171324_("neck5");
        this.neck6 = root.m_171324_("neck6");
        this.neck7 = root.m_171324_("neck7");
        // Array order fixes each neck's sway phase, which is offset by its index.
        this.necks = new ModelPart[] { this.neck0, this.neck1, this.neck2, this.neck3, this.neck4, this.neck5, this.neck6, this.neck7 };
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "body", 0, 0, -16.0F, -12.0F, -16.0F, 32.0F, 12.0F, 32.0F, 0.0F, 24.0F, 0.0F);
        // The necks go round in 45° steps: each pivot sits at radius 10 (7.07 is 10·sin 45°), and
        // yaw drops by π/4 per neck, from 0 at neck0 to -7π/4 at neck7. Each neck box runs 30
        // units upward from its pivot.
        PartDefinition neck0 = root.m_171599_("neck0", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(0.0F, 13.0F, -10.0F, 0.0F, 0.0F, 0.0F));
        // The head is pivoted at the neck's tip (y -30) as its child, so it tilts and hides
        // together with its neck.
        box(neck0, "head0", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck1 = root.m_171599_("neck1", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(7.07F, 13.0F, -7.07F, 0.0F, -0.7854F, 0.0F));
        box(neck1, "head1", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck2 = root.m_171599_("neck2", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(10.0F, 13.0F, 0.0F, 0.0F, -1.5708F, 0.0F));
        box(neck2, "head2", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck3 = root.m_171599_("neck3", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(7.07F, 13.0F, 7.07F, 0.0F, -2.3562F, 0.0F));
        box(neck3, "head3", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck4 = root.m_171599_("neck4", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(0.0F, 13.0F, 10.0F, 0.0F, -3.1416F, 0.0F));
        box(neck4, "head4", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck5 = root.m_171599_("neck5", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(-7.07F, 13.0F, 7.07F, 0.0F, -3.927F, 0.0F));
        box(neck5, "head5", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck6 = root.m_171599_("neck6", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(-10.0F, 13.0F, 0.0F, 0.0F, -4.7124F, 0.0F));
        box(neck6, "head6", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        PartDefinition neck7 = root.m_171599_("neck7", CubeListBuilder.m_171558_().m_171514_(0, 44).m_171481_(-2.5F, -30.0F, -2.5F, 5.0F, 30.0F, 5.0F),
                PartPose.m_171423_(-7.07F, 13.0F, -7.07F, 0.0F, -5.4978F, 0.0F));
        box(neck7, "head7", 24, 44, -4.0F, -4.0F, -9.0F, 8.0F, 6.0F, 10.0F, 0.0F, -30.0F, 0.0F);
        // The sheet is 128 wide to fit the 32×12×32 body, whose unwrapped width is 2·(32+32) = 128
        // and height 32+12 = 44, which is where the neck texture starts.
        return LayerDefinition.m_171565_(mesh, 128, 64);
    }

    @Override
    public void m_6973_(EntitySnake8Heads.EC entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        // Only neck pitch and visibility change here; the body keeps its baked pose.
        for (int i = 0; i < this.necks.length; i++) {
            // Worked pitch: at risen 0 the base is -1·1.5 - 0.2 = -1.7 rad, at risen 0.5 it is
            // -0.95, and at risen 1 it is -0.2. The sine adds ±0.12 rad on a cycle of about 79
            // ticks, and adding i puts each neck one radian out of step with the next.
            ModelPart neck = this.necks[i];
            // Leaning outward from the centre; fully down (flat) before the rise starts.
            neck.f_104203_ = -(1.0F - this.risen) * 1.5F - 0.2F + Mth.m_14031_(ageInTicks * 0.08F + i) * 0.12F;
            // Hiding a neck also hides its head, since a part's children are drawn only through
            // it.
            neck.f_104207_ = !this.hideHeads;
        }
    }

    /** Read before each draw: how far the necks have risen, from the summon's age. */
    public void setRenderState(EntitySnake8Heads.EC entity, float partialTicks) {
        // Age plus the partial tick is divided by 40 and clamped to [0, 1]. For example, 10 ticks
        // gives 0.25, and anything past 40 stays at 1, so the pitch never leaves the range traced
        // in m_6973_.
        this.risen = Mth.m_14036_((entity.getTicksAlive() + partialTicks) / 40.0F, 0.0F, 1.0F);
    }

    public void setHideHeadsForRiderCamera(boolean hide) {
        this.hideHeads = hide;
    }
}
