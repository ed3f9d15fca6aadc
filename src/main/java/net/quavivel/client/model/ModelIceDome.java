/*
 * Builds an ice dome entity model from flat 8x8 panels and draws it with no animation.
 * createBodyLayer assembles a "dome" root holding three groups (wall, roof and bottom), fills each
 * through addBox, and returns the layer at a 16x16 texture size. The constructor then reads back
 * the "dome" part by that same name, so the name strings in both places must match. Rendering
 * draws the dome part, and the three groups are drawn along with it as its children.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityIceDome;

public class ModelIceDome extends EntityModel<EntityIceDome.EC> {
    /**
     * Pairs the "quavivel:ice_dome" location with the "main" layer; the part tree given to the
     * constructor must come from createBodyLayer for the "dome" lookup to find its part.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("quavivel", "ice_dome"), "main");
    /**
     * Single root of the whole model; wall, roof and bottom are its children and render through
     * it.
     */
    private final ModelPart dome;

    public ModelIceDome(ModelPart root) {
        this.dome = root.m_171324_("dome");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // The dome group itself holds no boxes and sits at the origin unrotated; it only groups
        // the three panel sets.
        PartDefinition dome = partdefinition.m_171599_("dome", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        PartDefinition wall = dome.m_171599_("wall", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // Wall panels have zero depth (size 8,8,0), so each is one vertical 8x8 plane; yaws of
        // 0.7854 and 1.5708 radians (45 and 90 degrees) turn them into the diagonal and side faces
        // of the enclosure.
        addBox(wall, "bone2", 0, 0, 0.0F, -8.0F, -1.5F, 0.0F, 0.0F, 0.0F, -4.0F, 0.0F, -8.0F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "bone6", 0, 0, 0.0F, 0.0F, 17.7F, 0.0F, 0.0F, 0.0F, -4.0F, -8.0F, -8.0F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "bone3", 0, 0, 4.0F, -16.0F, -9.5F, 0.0F, -0.7854F, 0.0F, 0.0F, 8.0F, 0.0F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "bone7", 0, 0, -9.6F, -8.0F, 4.1F, 0.0F, -0.7854F, 0.0F, 0.0F, 0.0F, 0.0F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "bone4", 0, 0, 9.75F, -16.0F, -3.75F, 0.0F, -1.5708F, 0.0F, -0.1F, 8.0F, 0.1F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "bone8", 0, 0, -9.55F, -16.0F, -3.75F, 0.0F, -1.5708F, 0.0F, -0.15F, 8.0F, 0.05F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "cube_r1", 0, 0, 9.6F, -8.0F, 4.2F, 0.0F, 0.7854F, 0.0F, -7.95F, 0.0F, -0.025F, 8.0F, 8.0F, 0.0F, false);
        addBox(wall, "cube_r2", 0, 0, -6.7F, -16.0F, -6.9F, 0.0F, 0.7854F, 0.0F, -4.2023F, 8.0F, 0.0457F, 8.0F, 8.0F, 0.0F, false);

        // The roof group is shifted to (0,-16,-9.5), so each roof panel position below is relative
        // to that point, not to the model origin.
        PartDefinition roof = dome.m_171599_("roof", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -16.0F, -9.5F));

        // Roof panels start at texture v=8 while walls start at v=0; bone10 is pitched 90 degrees,
        // laying its plane flat, the others are pitched 45 degrees about X with some also yawed,
        // and bone17 is the only mirrored panel.
        addBox(roof, "bone10", 0, 8, 0.05F, 2.7F, 9.65F, -1.5708F, 0.0F, 0.0F, -4.0F, -4.0F, 0.0F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone12", 0, 8, 0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, 0.0F, -4.0F, -2.3431F, 5.6569F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone13", 0, 8, 7.0F, 0.0F, 3.0F, -0.7854F, -0.7854F, 0.0F, -4.2426F, -2.3431F, 5.6569F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone18", 0, 8, 0.0F, 0.0F, 19.2F, 0.7854F, 0.0F, 0.0F, -4.0F, -2.3431F, -5.6569F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone16", 0, 8, 7.0F, 0.0F, 16.3F, 0.7854F, 0.7854F, 0.0F, -4.2426F, -2.3431F, -5.6569F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone14", 0, 8, 9.75F, 0.0F, 9.75F, -0.7854F, -1.5708F, 0.0F, -4.1F, -2.3431F, 5.7569F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "bone17", 0, 8, -9.65F, 0.0F, 9.75F, -0.7854F, 1.5708F, 0.0F, -3.9F, -2.3431F, 5.7569F, 8.0F, 8.0F, 0.0F, true);
        addBox(roof, "cube_r3", 0, 8, -6.8F, 8.0F, 2.7F, -0.7854F, 0.7854F, 0.0F, -4.0609F, -8.0F, 0.0457F, 8.0F, 8.0F, 0.0F, false);
        addBox(roof, "cube_r4", 0, 8, -6.8F, 8.0F, 16.3F, 0.7854F, -0.7854F, 0.0F, -3.8609F, -7.9F, -0.0457F, 8.0F, 8.0F, 0.0F, false);

        PartDefinition bottom = dome.m_171599_("bottom", CubeListBuilder.m_171558_(), PartPose.f_171404_);

        // Floor panels have zero height (size 8,0,8), so each is a horizontal plane; all four
        // share one offset and differ only in yaw (-45, 45, -135 and 135 degrees), fanning four
        // copies around the origin.
        addBox(bottom, "bone", -8, 0, 0.0F, 0.0F, 0.0F, 0.0F, -0.7854F, 0.0F, -4.0F, 0.0F, 1.75F, 8.0F, 0.0F, 8.0F, false);
        addBox(bottom, "bone9", -8, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.7854F, 0.0F, -4.0F, 0.0F, 1.75F, 8.0F, 0.0F, 8.0F, false);
        addBox(bottom, "bone5", -8, 0, 0.0F, 0.0F, 0.0F, 0.0F, -2.3562F, 0.0F, -4.0F, 0.0F, 1.75F, 8.0F, 0.0F, 8.0F, false);
        addBox(bottom, "bone11", -8, 0, 0.0F, 0.0F, 0.0F, 0.0F, 2.3562F, 0.0F, -4.0F, 0.0F, 1.75F, 8.0F, 0.0F, 8.0F, false);

        // 16x16 is the texture size that every u,v offset above is measured against.
        return LayerDefinition.m_171565_(meshdefinition, 16, 16);
    }

    /**
     * Adds one single-box child to parent: (u,v) is the texture offset, p and r are the pose
     * translation and rotation in radians, o is the box's minimum corner and d its size. For
     * example, bone2 sits at (0,-8,-1.5) with a box from (-4,0,-8) sized 8x8x0.
     */
    private static void addBox(PartDefinition parent, String name, int u, int v,
                               float px, float py, float pz,
                               float rx, float ry, float rz,
                               float ox, float oy, float oz,
                               float dx, float dy, float dz,
                               boolean mirror) {
        CubeListBuilder cl = CubeListBuilder.m_171558_().m_171514_(u, v);
        // The mirror flag is set before the box is added so that the flipped texture mapping
        // applies to that box.
        if (mirror) cl = cl.m_171480_();
        cl.m_171481_(ox, oy, oz, dx, dy, dz);
        parent.m_171599_(name, cl, PartPose.m_171423_(px, py, pz, rx, ry, rz));
    }

    /**
     * The pose is fixed when the model is built, so entity state and timing move no part.
     */
    @Override
    public void m_6973_(EntityIceDome.EC entity, float limbSwing, float limbSwingAmount,
                     float ageInTicks, float netHeadYaw, float headPitch) {
        // no animation
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                        int packedOverlay, float r, float g, float b, float a) {
        // Light, overlay and color pass through unchanged, so any tint or fade comes from the
        // caller.
        this.dome.m_104306_(poseStack, buffer, packedLight, packedOverlay, r, g, b, a);
    }
}
