package net.quavivel.client.model;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * Earth sandwich: two earth walls hinged at their bottom edges on either side of a centre strip.
 * As the fold goes from 0 to 1 the walls swing up from lying flat to meeting overhead, crushing
 * what stands between them.
 */
public class ModelEarthSandwichMound extends PlainBoxModel<Entity> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "earth_sandwich_mound"), "main");
    private final ModelPart rightWall;
    private final ModelPart leftWall;

    public ModelEarthSandwichMound(ModelPart root) {
        super(root);
        this.rightWall = root.m_171324_("right_wall");
        this.leftWall = root.m_171324_("left_wall");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        box(root, "base", 0, 0, -8.0F, 0.0F, -8.0F, 16.0F, 2.0F, 16.0F, 0.0F, 0.0F, 0.0F);
        // Each wall's pivot sits on a side edge of the base, x = -8 or 8, and its box reaches 16
        // outward from there, so the walls swing about those edges.
        box(root, "right_wall", 0, 18, -16.0F, -2.0F, -8.0F, 16.0F, 2.0F, 16.0F, -8.0F, 0.0F, 0.0F);
        box(root, "left_wall", 0, 18, 0.0F, -2.0F, -8.0F, 16.0F, 2.0F, 16.0F, 8.0F, 0.0F, 0.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Being empty, this leaves the wall angles from setFold in place.
     */
    @Override
    public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Nothing here moves with the entity; the renderer poses the whole model.
    }

    /** 0 lies flat, 1 is fully closed; set before each draw, since the renderer draws without setupAnim. */
    public void setFold(float fold) {
        // Fold 1 gives 2π/3, about 2.094 radians (120 degrees); fold 0.5 gives about 1.047. Fold
        // is not clamped, so values above 1 swing past closed and negative ones swing the other
        // way.
        float angle = fold * (float) (Math.PI * 2.0 / 3.0);
        // Opposite signs make the two walls rise toward each other.
        this.rightWall.f_104205_ = -angle;
        this.leftWall.f_104205_ = angle;
    }
}
