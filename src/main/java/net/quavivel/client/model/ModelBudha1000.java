package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Thousand-Armed Buddha statue (Wood Release): a humanoid with a fan of extra arms on its
 * back. Standing, it shows its legs; sitting, it shows crossed legs instead. The head is hidden
 * from a rider looking in first person.
 */
public class ModelBudha1000<T extends LivingEntity> extends PlainBoxModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "budha1000"), "main");
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;
    private final ModelPart seatedLegs;
    /**
     * Both flags start false, so the statue stands with its head shown until they are set.
     */
    private boolean sitting;
    private boolean hideHead;

    public ModelBudha1000(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        this.rightArm = root.m_171324_("right_arm");
        this.leftArm = root.m_171324_("left_arm");
        this.rightLeg = root.m_171324_("right_leg");
        this.leftLeg = root.m_171324_("left_leg");
        this.seatedLegs = root.m_171324_("seated_legs");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "head", 0, 0, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, 0.0F, 0.0F);
        PartDefinition body = box(root, "body", 16, 16, -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        box(root, "right_arm", 40, 16, -3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, -5.0F, 2.0F, 0.0F);
        box(root, "left_arm", 40, 16, -1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 5.0F, 2.0F, 0.0F);
        // A child of the body, so it follows the body. It sits from z 2 to 4, against the body's
        // back face, and its 24 pixels are three body widths.
        box(body, "back_arms", 0, 32, -12.0F, 0.0F, 0.0F, 24.0F, 10.0F, 2.0F, 0.0F, 2.0F, 2.0F);
        box(root, "right_leg", 0, 16, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, -1.9F, 12.0F, 0.0F);
        box(root, "left_leg", 0, 16, -2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, 1.9F, 12.0F, 0.0F);
        // Covers the hips from y 12 down to 16 and z -8 to 0, replacing the two standing legs when
        // seated.
        box(root, "seated_legs", 0, 48, -8.0F, 0.0F, -6.0F, 16.0F, 4.0F, 8.0F, 0.0F, 12.0F, -2.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        walk(limbSwing, limbSwingAmount, this.rightArm, this.rightLeg, this.leftLeg, this.leftArm);
        // These follow the pose reset, so the flags from resetBuddhaVisibility decide what is
        // drawn. Exactly one of the two leg sets is shown.
        this.rightLeg.f_104207_ = !this.sitting;
        this.leftLeg.f_104207_ = !this.sitting;
        this.seatedLegs.f_104207_ = this.sitting;
        this.head.f_104207_ = !this.hideHead;
    }

    /** Set before each draw, since one model instance serves every statue. */
    public void resetBuddhaVisibility(boolean sitting, boolean firstPersonRider) {
        this.sitting = sitting;
        this.hideHead = firstPersonRider;
    }
}
