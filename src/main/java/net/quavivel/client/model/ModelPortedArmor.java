/*
 * Builds one armour layer for each kind and arm width. createBodyLayer makes the humanoid head,
 * body and arms with the chosen growth, then adds the shapes that kind needs as children, so they
 * follow those parts. The instance keeps its kind only for prepareForSlot, so it must be given the
 * same kind as the layer it was baked from.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;

/**
 * Armour pieces ported from the older ninja armour set: one humanoid shell, with wide or slim
 * arms, plus the extra shape of its kind: a face mask, a close helmet, a robe skirt, a hood,
 * shoulder guards or a second pair of arms.
 */
public class ModelPortedArmor<T extends LivingEntity> extends PlainArmorModel<T> {
    public enum Kind {
        PLAIN, NINJA, ROBE, KAGE_ROBE, HOODED_ROBE, SAMURAI, ANBU_MASK, SNUG_HELMET, ASURA, TENSEIGAN_CHAKRA_MODE
    }

    /**
     * Only prepareForSlot reads this. createBodyLayer gets its kind as a separate argument, so a
     * caller can pair an instance with a layer of another kind.
     */
    private final Kind kind;

    public ModelPortedArmor(ModelPart root, Kind kind) {
        super(root);
        this.kind = kind;
    }

    public static LayerDefinition createBodyLayer(boolean slim, Kind kind) {
        // Masks and helmets hug the head; everything else sits a full pixel out.
        float inflate = kind == Kind.ANBU_MASK || kind == Kind.SNUG_HELMET ? 0.5F : 1.0F;
        // For example, ANBU_MASK grows every box by 0.5 and ROBE grows them by 1.0. The same
        // growth goes into the base mesh and into each rebuilt part.
        CubeDeformation grow = new CubeDeformation(inflate);
        MeshDefinition mesh = HumanoidModel.m_170681_(grow, 0.0F);
        PartDefinition root = mesh.m_171576_();
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, grow), PartPose.f_171404_);
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, grow), PartPose.f_171404_);
        // Slim arms are 3 wide instead of 4 and pivot at y 2.5 instead of 2. The right box starts
        // at -2 instead of -3, so both widths end at x 1, on the body side.
        PartDefinition rightArm = root.m_171599_("right_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171488_(slim ? -2.0F : -3.0F, -2.0F, -2.0F, slim ? 3.0F : 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(-5.0F, slim ? 2.5F : 2.0F, 0.0F));
        PartDefinition leftArm = root.m_171599_("left_arm", CubeListBuilder.m_171558_()
                .m_171514_(40, 16).m_171480_().m_171488_(-1.0F, -2.0F, -2.0F, slim ? 3.0F : 4.0F, 12.0F, 4.0F, grow),
                PartPose.m_171419_(5.0F, slim ? 2.5F : 2.0F, 0.0F));
        switch (kind) {
            // The mask box runs from z -5 to -4, a flat plate across the head's front face at -4,
            // and it moves with the head.
            case ANBU_MASK -> PlainBoxModel.box(head, "mask", 32, 0, -4.0F, -8.0F, -5.0F, 8.0F, 8.0F, 1.0F, 0.0F, 0.0F, 0.0F);
            case HOODED_ROBE -> {
                PlainBoxModel.box(head, "hood", 32, 32, -5.0F, -9.0F, -5.0F, 10.0F, 10.0F, 10.0F, 0.0F, 0.0F, 0.0F);
                // The skirt starts at y 12, where the 12-tall body box ends, and reaches 8 further
                // down.
                PlainBoxModel.box(body, "skirt", 0, 32, -5.0F, 12.0F, -3.0F, 10.0F, 8.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            }
            case ROBE, KAGE_ROBE -> PlainBoxModel.box(body, "skirt", 0, 32, -5.0F, 12.0F, -3.0F, 10.0F, 8.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            case SAMURAI -> {
                PlainBoxModel.box(rightArm, "right_guard", 0, 48, -4.5F, -3.0F, -3.0F, 5.0F, 4.0F, 6.0F, 0.0F, 0.0F, 0.0F);
                PlainBoxModel.box(leftArm, "left_guard", 0, 48, -0.5F, -3.0F, -3.0F, 5.0F, 4.0F, 6.0F, 0.0F, 0.0F, 0.0F);
            }
            case ASURA -> {
                PlainBoxModel.box(body, "extra_right_arm", 40, 32, -3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, -5.0F, 4.0F, 3.0F);
                PlainBoxModel.box(body, "extra_left_arm", 40, 32, -1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, 5.0F, 4.0F, 3.0F);
            }
            case TENSEIGAN_CHAKRA_MODE -> PlainBoxModel.box(body, "orbs", 24, 48, -6.0F, 1.0F, 3.0F, 12.0F, 3.0F, 1.0F, 0.0F, 0.0F, 0.0F);
            // PLAIN and NINJA have no case of their own, so they land here and keep the bare
            // shell.
            default -> {
            }
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** As the base, except that a mask or close helmet shows without the hat layer over it. */
    @Override
    public void prepareForSlot(EquipmentSlot slot) {
        super.prepareForSlot(slot);
        if (this.kind == Kind.ANBU_MASK || this.kind == Kind.SNUG_HELMET) {
            // This runs after super, so the base setup for the slot cannot show the hat layer
            // again.
            this.f_102809_.f_104207_ = false;
        }
    }
}
