package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityWoodGolem;

/**
 * Wood golem (Wood Release): a humanoid of timber with a crown of foliage on its shoulders, a
 * wooden dragon coiled over its back and a glowing core set in its head. The renderer switches
 * these extras on and off each frame by distance and by who rides the golem.
 */
public class ModelWoodGolem extends HumanoidModel<EntityWoodGolem.EC> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "wood_golem"), "main");
    private final ModelPart foliage;
    private final ModelPart dragon;
    private final ModelPart headCore;

    public ModelWoodGolem(ModelPart root) {
        super(root);
        // The foliage and the dragon are children of the body, and the core is a child of the
        // head. They are therefore found through those parts, not the root.
        this.foliage = this.f_102810_.m_171324_("foliage");
        this.dragon = this.f_102810_.m_171324_("dragon");
        this.headCore = this.f_102808_.m_171324_("head_core");
    }

    public static LayerDefinition createBodyLayer() {
        // The base humanoid mesh is built without inflation. Head and body are then added again
        // below under the same names so the extras can hang from them.
        MeshDefinition mesh = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = mesh.m_171576_();
        // Head and body are rebuilt so the extras can hang from them and follow their pose.
        PartDefinition head = PlainBoxModel.box(root, "head", 0, 0, -4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, 0.0F, 0.0F, 0.0F);
        // The core runs from z -4.5 to -3.5 against a head face at z -4, so it stands half a unit
        // proud of the face, between y -5 and -3.
        PlainBoxModel.box(head, "head_core", 32, 0, -1.0F, -5.0F, -4.5F, 2.0F, 2.0F, 1.0F, 0.0F, 0.0F, 0.0F);
        PartDefinition body = PlainBoxModel.box(root, "body", 16, 16, -4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, 0.0F, 0.0F, 0.0F);
        // At 14 wide against the body's 8, the foliage sticks out 3 units past each shoulder and
        // spans y -2 to 2 around the top of the body.
        PlainBoxModel.box(body, "foliage", 0, 32, -7.0F, -2.0F, -3.5F, 14.0F, 4.0F, 7.0F, 0.0F, 0.0F, 0.0F);
        // With its pivot at z 2, the body's back face, and its box running z 0 to 4, the dragon
        // lies behind the body. It rises 6 units above the shoulders and reaches y 10.
        PlainBoxModel.box(body, "dragon", 0, 44, -2.0F, -6.0F, 0.0F, 4.0F, 16.0F, 4.0F, 0.0F, 0.0F, 2.0F);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The extras follow the all-visible switch as well. Hiding everything and then calling one
     * extra's setter shows that extra alone.
     */
    @Override
    public void m_8009_(boolean visible) {
        super.m_8009_(visible);
        this.foliage.f_104207_ = visible;
        this.dragon.f_104207_ = visible;
        this.headCore.f_104207_ = visible;
    }

    /** Low detail drops every extra; leaving it off keeps what the other switches chose. */
    public void setLowDetail(boolean lowDetail) {
        // Call this after the per-extra setters in a frame, or they switch the extras back on.
        if (lowDetail) {
            this.foliage.f_104207_ = false;
            this.dragon.f_104207_ = false;
            this.headCore.f_104207_ = false;
        }
    }

    public void setFoliageVisible(boolean visible) {
        this.foliage.f_104207_ = visible;
    }

    public void setDragonVisible(boolean visible) {
        this.dragon.f_104207_ = visible;
    }

    public void setHeadCoreVisible(boolean visible) {
        this.headCore.f_104207_ = visible;
    }

    public void setHeadAndHatVisible(boolean visible) {
        this.f_102808_.f_104207_ = visible;
        this.f_102809_.f_104207_ = visible;
    }
}
