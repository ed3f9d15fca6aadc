/*
 * Builds the slug's part tree once as a layer definition, then poses it each frame. The whole tree
 * is reset to its baked pose and the head is aimed at the look angles. The two stalks hang from
 * the head and get a slow side-to-side roll of their own.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/**
 * Katsuyu the slug: a long low body with two eye stalks that sway.
 */
public class ModelSlug<T extends Entity> extends PlainBoxModel<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "slug"), "main");
    private final ModelPart head;
    private final ModelPart rightStalk;
    private final ModelPart leftStalk;

    public ModelSlug(ModelPart root) {
        super(root);
        this.head = root.m_171324_("head");
        // The stalks are looked up through the head because they are its children, so they follow
        // the head's yaw and pitch on top of their own sway.
        this.rightStalk = root.m_171324_("head").m_171324_("right_stalk");
        this.leftStalk = root.m_171324_("head").m_171324_("left_stalk");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "body", 0, 0, -5.0F, -6.0F, -12.0F, 10.0F, 6.0F, 24.0F, 0.0F, 24.0F, 0.0F);
        PartDefinition head = box(root, "head", 0, 30, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 6.0F, 0.0F, 22.0F, -12.0F);
        box(head, "right_stalk", 28, 30, -0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F, -2.0F, -8.0F, -1.0F);
        box(head, "left_stalk", 28, 30, -0.5F, -6.0F, -0.5F, 1.0F, 6.0F, 1.0F, 2.0F, -8.0F, -1.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Every part starts the frame from its baked pose, so nothing set last frame carries over.
        this.root.m_171331_().forEach(ModelPart::m_233569_);
        look(this.head, netHeadYaw, headPitch);
        // Both stalks roll up to 0.15 rad on a cycle of about 63 ticks (2π/0.1). The left one runs
        // one radian behind and is negated, so at age 0 they sit at 0.15 and about -0.08 rad
        // rather than mirroring each other.
        this.rightStalk.f_104205_ = Mth.m_14089_(ageInTicks * 0.1F) * 0.15F;
        this.leftStalk.f_104205_ = -Mth.m_14089_(ageInTicks * 0.1F + 1.0F) * 0.15F;
    }
}
