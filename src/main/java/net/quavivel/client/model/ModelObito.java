/*
 * Extends the ninja humanoid with a hair block that hangs from a rebuilt head, so the hair turns
 * with the head. createBodyLayer adds the parts, the constructor finds the hair under the head,
 * and setHairVisible switches it on or off.
 */
package net.quavivel.client.model;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityNinjaMob;

/**
 * Obito Uchiha: the ninja humanoid with a spiky hair block on the head, which the renderer hides
 * while a war helmet covers it.
 */
public class ModelObito<T extends EntityNinjaMob.Base> extends ModelNinja<T> {
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
            new ResourceLocation("quavivel", "obito"), "main");
    private final ModelPart hair;

    public ModelObito(ModelPart root) {
        super(root);
        // The lookup goes through the inherited head part, because the hair is added below as that
        // part's child and not at the root.
        this.hair = this.f_102808_.m_171324_("hair");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshDefinition = HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F);
        PartDefinition root = meshDefinition.m_171576_();
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.25F)),
                PartPose.f_171404_);
        // The head part is rebuilt so the hair can hang from it and turn with it.
        PartDefinition head = root.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F), PartPose.f_171404_);
        // Before its 0.5 growth, the hair spans y -9 to -6, so it rises one pixel above the head's
        // top at -8. It samples the same texture corner, 32, 0, as the hat.
        head.m_171599_("hair", CubeListBuilder.m_171558_()
                .m_171514_(32, 0).m_171488_(-4.0F, -9.0F, -4.0F, 8.0F, 3.0F, 8.0F, new CubeDeformation(0.5F)),
                PartPose.f_171404_);
        return LayerDefinition.m_171565_(meshDefinition, 64, 64);
    }

    public void setHairVisible(boolean visible) {
        // Only the hair's flag changes here; the head and the hat keep their own visibility.
        this.hair.f_104207_ = visible;
    }
}
