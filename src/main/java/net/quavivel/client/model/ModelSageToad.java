/*
 * Builds, poses and draws a jointed creature: a head with a hinged jaw, a tilted body, arms that
 * end in three-fingered hands, and legs. A nested Cloak model covers the same entity type. The
 * static builders create the part tree once, and the constructor then pulls out, by the same
 * names, the parts that get posed. On each frame, m_6839_ copies the entity's scale and mouth flag
 * into fields, m_6973_ turns those fields into head, jaw and arm rotations and into arm and leg
 * visibility, and m_7695_ draws the four root parts inside a scaled pose. Pose and scale live in
 * instance fields, so one model instance keeps whatever the last entity set until the next call
 * overwrites it.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.entity.EntityToad;

public class ModelSageToad<T extends EntityToad.EntityCustom> extends EntityModel<T> {
    public static final ModelLayerLocation FUKASAKU_LAYER = new ModelLayerLocation(
            new ResourceLocation("quavivel", "toad_fukasaku_skinny"), "main");
    public static final ModelLayerLocation SHIMA_LAYER = new ModelLayerLocation(
            new ResourceLocation("quavivel", "toad_shima_skinny"), "main");
    public static final ModelLayerLocation CLOAK_LAYER = new ModelLayerLocation(
            new ResourceLocation("quavivel", "sage_toad_cloak"), "main");

    /**
     * Only the parts that m_6973_ poses or m_7695_ draws are held here. The third fingers, neck,
     * hair, chest pieces, thighs and feet are never touched after construction, so they keep the
     * pose written in the layer builder and move only with their parents.
     */
    private final ModelPart head, jaw;
    private final ModelPart body, armRight, forearmRight, handRight, fingerRightA, fingerRightB;
    private final ModelPart armLeft, forearmLeft, handLeft, fingerLeftA, fingerLeftB;
    private final ModelPart legRight, legLeft;

    /**
     * Holds 0.4F until the first m_6839_ call. m_7695_ uses whatever value is stored when it runs.
     */
    private float modelScale = 0.4F;
    /**
     * Written only in m_6839_ and read in m_6973_, so m_6839_ has to run first for the pose to
     * match the current entity.
     */
    private boolean mouthOpen;

    /**
     * Each name and parent here mirrors createSkinnyLayer: jaw sits under head, each arm chain
     * runs body, arm, forearm, hand, finger, and the legs sit at the root. Both variants build all
     * of these names, so one constructor fits either layer.
     */
    public ModelSageToad(ModelPart root) {
        this.head = root.m_171324_("head");
        this.jaw = this.head.m_171324_("jaw");
        this.body = root.m_171324_("body");
        this.armRight = this.body.m_171324_("armRight");
        this.forearmRight = this.armRight.m_171324_("forearmRight");
        this.handRight = this.forearmRight.m_171324_("handRight");
        this.fingerRightA = this.handRight.m_171324_("fingerRightA");
        this.fingerRightB = this.handRight.m_171324_("fingerRightB");
        this.armLeft = this.body.m_171324_("armLeft");
        this.forearmLeft = this.armLeft.m_171324_("forearmLeft");
        this.handLeft = this.forearmLeft.m_171324_("handLeft");
        this.fingerLeftA = this.handLeft.m_171324_("fingerLeftA");
        this.fingerLeftB = this.handLeft.m_171324_("fingerLeftB");
        this.legRight = root.m_171324_("legRight");
        this.legLeft = root.m_171324_("legLeft");
    }

    /**
     * Builds the variant with stacked hair boxes, a goatee and brows.
     */
    public static LayerDefinition createFukasakuLayer() {
        return createSkinnyLayer(true);
    }

    /**
     * Builds the variant whose hair is a cap of small beads, with no goatee or brows.
     */
    public static LayerDefinition createShimaLayer() {
        return createSkinnyLayer(false);
    }

    /**
     * Builds one full tree: the head with the hair for the chosen variant, then the shared neck
     * and jaw, a body whose chest holds the torso boxes, arms under the body, and legs at the
     * root. Only the hair branch reads fukasaku; everything from the neck down is the same for
     * both variants. The head and the body share the pivot (0, 9.58, -2.464), so the head turns
     * about the point where it meets the body.
     */
    private static LayerDefinition createSkinnyLayer(boolean fukasaku) {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition head = partdefinition.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(2, 21)
                .m_171481_(-4.5F, -4.58F, -6.036F, 9.0F, 5.0F, 6.0F),
                PartPose.m_171419_(0.0F, 9.58F, -2.464F));

        // The hair is an empty pivot that carries four boxes of the same 4×6×7 size. Each box has
        // its own offset and tilt, so together they read as a layered mass.
        if (fukasaku) {
            PartDefinition hair = head.m_171599_("hair", CubeListBuilder.m_171558_(),
                    PartPose.m_171419_(0.0F, -4.4781F, -1.4783F));
            hair.m_171599_("hairBackA", CubeListBuilder.m_171558_()
                    .m_171480_().m_171514_(42, 51)
                    .m_171488_(-2.0F, -4.249F, -3.5577F, 4.0F, 6.0F, 7.0F, new CubeDeformation(-0.01F)),
                    PartPose.m_171423_(0.0F, 1.25F, -0.25F, 0.0436F, 0.0F, 0.1309F));
            hair.m_171599_("hairBackB", CubeListBuilder.m_171558_()
                    .m_171514_(42, 51)
                    .m_171488_(-2.0F, -3.9659F, -2.4743F, 4.0F, 6.0F, 7.0F, new CubeDeformation(0.01F)),
                    PartPose.m_171423_(0.0F, 1.0467F, -1.5833F, 0.2618F, 0.0F, -0.0873F));
            // A CubeDeformation of -0.8 pulls each face in by 0.8, so this box shrinks from 4×6×7
            // to 2.4×4.4×5.4 and sits inside the others.
            hair.m_171599_("hairBackC", CubeListBuilder.m_171558_()
                    .m_171514_(42, 51)
                    .m_171488_(-2.0F, -4.3F, -3.8077F, 4.0F, 6.0F, 7.0F, new CubeDeformation(-0.8F)),
                    PartPose.m_171423_(0.0F, 0.25F, 0.0F, -0.2618F, 0.0F, 0.0F));
            hair.m_171599_("hairBackD", CubeListBuilder.m_171558_()
                    .m_171514_(42, 51)
                    .m_171481_(-2.0F, -3.0F, -3.4577F, 4.0F, 6.0F, 7.0F),
                    PartPose.m_171423_(0.0F, 0.0F, 0.15F, -0.1309F, 0.0F, 0.0F));

            // A depth of 0 makes the goatee a flat sheet. Its pivot at y 1.55 hangs it below the
            // head box, whose y range ends at 0.42.
            head.m_171599_("goatee", CubeListBuilder.m_171558_()
                    .m_171514_(42, 9)
                    .m_171481_(-2.04F, 0.0F, 0.0F, 4.0F, 4.0F, 0.0F),
                    PartPose.m_171423_(0.0F, 1.55F, -6.0F, -0.0873F, 0.0F, 0.0F));
            addBrows(head);
        } else {
            PartDefinition hair = head.m_171599_("hair", CubeListBuilder.m_171558_(),
                    PartPose.m_171419_(0.0F, -5.4781F, -1.7283F));
            // Each row is the minimum corner of one 2×2×2 bead in hair space. The 36 rows give 36
            // beads, and the loop follows the array length, so adding a row adds a bead with no
            // other change.
            float[][] bends = {{0.05F, 0.6481F, -5.0577F}, {-1.95F, 0.6481F, -5.0577F}, {-3.95F, 0.6481F, -4.8077F}, {2.05F, 0.8981F, -4.8077F},
                    {2.8F, 0.8981F, -4.5577F}, {3.05F, 1.1481F, -2.5577F}, {3.05F, 1.3981F, -0.5577F}, {2.8F, 1.6481F, 1.4423F},
                    {0.8F, 1.3981F, 1.6923F}, {-0.95F, 1.6481F, 1.9423F}, {-2.95F, 1.3981F, 1.6923F}, {-4.7F, 1.6481F, 1.4423F},
                    {-4.95F, 1.3981F, -0.5577F}, {-4.95F, 1.1481F, -2.5577F}, {-4.7F, 0.8981F, -4.5577F}, {-3.95F, -0.1019F, -4.3077F},
                    {-4.2F, -0.6019F, -2.5577F}, {-2.45F, -1.1019F, -2.8077F}, {0.55F, -1.1019F, -2.8077F}, {0.8F, -1.1019F, -0.8077F},
                    {0.05F, -0.3519F, 1.1923F}, {-2.7F, -1.1019F, -0.8077F}, {-1.95F, -0.3519F, 1.1923F}, {-0.95F, -1.1019F, -3.5577F},
                    {-0.95F, -1.6019F, -2.5577F}, {-0.95F, -1.6019F, -0.5577F}, {0.05F, -1.1019F, 0.6923F}, {-1.95F, -1.1019F, 0.6923F},
                    {-4.2F, -0.6019F, -0.5577F}, {-1.95F, -0.1019F, -4.5577F}, {0.05F, -0.1019F, -4.5577F}, {2.05F, -0.1019F, -4.3077F},
                    {2.3F, -0.6019F, -2.5577F}, {2.3F, -0.6019F, -0.5577F}, {2.05F, 0.1481F, 0.9423F}, {-3.95F, 0.1481F, 0.9423F}};

            for (int i = 0; i < bends.length; i++) {
                // The index suffix gives every bead its own name under hair, from bead0 to bead35.
                hair.m_171599_("bead" + i, CubeListBuilder.m_171558_().m_171514_(0, 19)
                                .m_171488_(bends[i][0], bends[i][1], bends[i][2], 2.0F, 2.0F, 2.0F, new CubeDeformation(0.1F)),
                        PartPose.f_171404_);
            }
        }

        // Neck and jaw are built for both variants.
        head.m_171599_("neck", CubeListBuilder.m_171558_().m_171514_(27, 0)
                        .m_171488_(-4.5F, 0.0F, -0.0081F, 9.0F, 4.0F, 5.0F, new CubeDeformation(-0.03F)),
                PartPose.m_171423_(0.0F, -4.58F, -0.1279F, -0.9163F, 0.0F, 0.0F));

        // The jaw's rest x rotation of 0.0436 is the same value m_6973_ writes back when the mouth
        // closes.
        head.m_171599_("jaw", CubeListBuilder.m_171558_()
                .m_171514_(28, 26)
                .m_171481_(-4.54F, -0.0901F, -4.8784F, 9.0F, 2.0F, 6.0F),
                PartPose.m_171423_(0.04F, 0.4997F, -1.1917F, 0.0436F, 0.0F, 0.0F));

        // The body is an empty pivot tilted -0.2618 on x. The chest adds a further -0.7854, so the
        // torso boxes below inherit both tilts.
        PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.0F, 9.58F, -2.464F, -0.2618F, 0.0F, 0.0F));

        PartDefinition chest = body.m_171599_("chest", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(0.25F, 3.7695F, -0.9502F, -0.7854F, 0.0F, 0.0F));
        chest.m_171599_("bodyMain", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171481_(-4.55F, 0.1397F, -0.0173F, 9.0F, 9.0F, 9.0F),
                PartPose.m_171423_(-0.2F, -7.5397F, 2.1327F, -0.2182F, 0.0F, 0.0F));
        chest.m_171599_("chestFront", CubeListBuilder.m_171558_()
                .m_171514_(26, 34)
                .m_171488_(-4.55F, 0.1154F, -4.8982F, 9.0F, 6.0F, 5.0F, new CubeDeformation(-0.01F)),
                PartPose.m_171423_(-0.2F, -7.5054F, 1.9982F, 0.2443F, 0.0F, 0.0F));
        chest.m_171599_("belly", CubeListBuilder.m_171558_()
                .m_171514_(0, 54)
                .m_171481_(-4.5F, -0.7806F, 0.5558F, 9.0F, 3.0F, 3.0F),
                PartPose.m_171423_(-0.2F, -0.4054F, -1.3018F, 0.4363F, 0.0F, 0.0F));
        chest.m_171599_("back", CubeListBuilder.m_171558_()
                .m_171514_(0, 32)
                .m_171488_(-4.508F, 0.15F, -0.1F, 9.0F, 8.0F, 4.0F, new CubeDeformation(-0.1F)),
                PartPose.m_171423_(-0.242F, -5.4646F, 10.7942F, -0.6545F, 0.0F, 0.0F));

        // The arms hang from the body and follow its tilt. The legs are added at the root, so the
        // body's rotation does not move them.
        addArms(body);
        addLegs(partdefinition);

        // Cloak.createBodyLayer uses the same 64 by 64 size.
        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    /**
     * Each brow is two 4×1×4 plates, and the second plate is a child of the first, moved 2 along x
     * and turned on z, which bends the pair. The left brow copies the right one with x mirrored
     * and its y and z rotations negated. For example, the right box spans x -2.29 to 1.71 and the
     * left spans -1.71 to 2.29.
     */
    private static void addBrows(PartDefinition head) {
        PartDefinition browRight = head.m_171599_("browRight", CubeListBuilder.m_171558_()
                .m_171514_(43, 14)
                .m_171488_(-2.29F, -0.5F, 0.25F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(-2.71F, -3.308F, -6.5708F, 0.0F, 0.0873F, 0.5672F));
        browRight.m_171599_("browRight2", CubeListBuilder.m_171558_()
                .m_171514_(33, 52)
                .m_171488_(-4.39F, -0.5F, 0.25F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(2.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.2182F));

        PartDefinition browLeft = head.m_171599_("browLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(43, 14)
                .m_171488_(-1.71F, -0.5F, 0.25F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(2.71F, -3.308F, -6.5708F, 0.0F, -0.0873F, -0.5672F));
        browLeft.m_171599_("browLeft2", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(33, 52)
                .m_171488_(0.39F, -0.5F, 0.25F, 4.0F, 1.0F, 4.0F, new CubeDeformation(0.3F)),
                PartPose.m_171423_(-2.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.2182F));
    }

    /**
     * Each side chains arm, forearm, hand (an empty pivot) and three fingers. The left side
     * mirrors the right: the right arm box spans x -1.076 to 0.924 at pivot x -5.05, and the left
     * spans -0.924 to 1.076 at 5.05, with the z rotations flipped in sign. The fingers sit 0.75
     * apart along x (-0.8537, -0.1037, 0.6463 on the right), and their y rotations of +0.2618, 0
     * and -0.2618 fan them out.
     */
    private static void addArms(PartDefinition body) {
        PartDefinition armRight = body.m_171599_("armRight", CubeListBuilder.m_171558_()
                .m_171514_(56, 0)
                .m_171488_(-1.076F, -1.7778F, -0.9648F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(-5.05F, 3.7695F, 1.1398F, -0.2182F, 0.0F, 0.2618F));
        PartDefinition forearmRight = armRight.m_171599_("forearmRight", CubeListBuilder.m_171558_()
                .m_171514_(0, 0)
                .m_171488_(0.038F, 0.0862F, -0.8328F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.m_171423_(-1.11F, 6.298F, -0.1F, 0.0F, 0.0F, -0.5236F));
        PartDefinition handRight = forearmRight.m_171599_("handRight", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(1.26F, 6.478F, 0.152F, 0.5236F, 0.2618F, 0.0F));
        handRight.m_171599_("fingerRightA", CubeListBuilder.m_171558_()
                .m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171423_(-0.8537F, -0.2173F, 0.496F, 0.0F, 0.2618F, 0.0F));
        handRight.m_171599_("fingerRightB", CubeListBuilder.m_171558_()
                .m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171419_(-0.1037F, -0.2173F, 0.496F));
        handRight.m_171599_("fingerRightC", CubeListBuilder.m_171558_()
                .m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171423_(0.6463F, -0.2173F, 0.496F, 0.0F, -0.2618F, 0.0F));

        PartDefinition armLeft = body.m_171599_("armLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(56, 0)
                .m_171488_(-0.924F, -1.7778F, -0.9648F, 2.0F, 8.0F, 2.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(5.05F, 3.7695F, 1.1398F, -0.2182F, 0.0F, -0.2618F));
        PartDefinition forearmLeft = armLeft.m_171599_("forearmLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(0, 0)
                .m_171488_(-2.038F, 0.0862F, -0.8328F, 2.0F, 6.0F, 2.0F, new CubeDeformation(0.1F)),
                PartPose.m_171423_(1.11F, 6.298F, -0.1F, 0.0F, 0.0F, 0.5236F));
        PartDefinition handLeft = forearmLeft.m_171599_("handLeft", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-1.26F, 6.478F, 0.152F, 0.5236F, -0.2618F, 0.0F));
        handLeft.m_171599_("fingerLeftA", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171423_(0.8537F, -0.2173F, 0.496F, 0.0F, -0.2618F, 0.0F));
        handLeft.m_171599_("fingerLeftB", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171419_(0.1037F, -0.2173F, 0.496F));
        handLeft.m_171599_("fingerLeftC", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(39, 45)
                .m_171488_(-1.0F, -1.0F, -3.75F, 2.0F, 2.0F, 4.0F, new CubeDeformation(-0.4F)),
                PartPose.m_171423_(-0.6463F, -0.2173F, 0.496F, 0.0F, 0.2618F, 0.0F));
    }

    /**
     * Each leg is an empty pivot at x ±4.677, turned ±0.5236 on y. Its thigh, lower leg and foot
     * are siblings, not a chain, so they can only move or hide together as one unit. The left side
     * mirrors the right: the thigh spans x -1.901 to 1.099 on the right and -1.099 to 1.901 on the
     * left.
     */
    private static void addLegs(PartDefinition partdefinition) {
        PartDefinition legRight = partdefinition.m_171599_("legRight", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(-4.677F, 19.8471F, 0.9223F, 0.2618F, 0.5236F, 0.0F));
        legRight.m_171599_("thighRight", CubeListBuilder.m_171558_()
                .m_171514_(26, 9)
                .m_171488_(-1.901F, -1.6142F, -9.4876F, 3.0F, 3.0F, 10.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(0.241F, 1.0282F, 0.8872F, -0.6981F, 0.0F, 0.0F));
        legRight.m_171599_("legLowerRight", CubeListBuilder.m_171558_()
                .m_171514_(0, 45)
                .m_171488_(-0.8772F, -2.0266F, -0.0999F, 2.0F, 2.0F, 7.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(-0.2388F, -3.0067F, -6.6921F, -1.2654F, 0.0F, 0.0F));
        legRight.m_171599_("footRight", CubeListBuilder.m_171558_()
                .m_171514_(11, 45)
                .m_171488_(-1.0F, -1.0F, -4.7F, 2.0F, 2.0F, 5.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(-0.0107F, 1.0718F, -1.1778F, -0.3054F, 0.1745F, 0.0F));

        PartDefinition legLeft = partdefinition.m_171599_("legLeft", CubeListBuilder.m_171558_(),
                PartPose.m_171423_(4.677F, 19.8471F, 0.9223F, 0.2618F, -0.5236F, 0.0F));
        legLeft.m_171599_("thighLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(26, 9)
                .m_171488_(-1.099F, -1.6142F, -9.4876F, 3.0F, 3.0F, 10.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(-0.241F, 1.0282F, 0.8872F, -0.6981F, 0.0F, 0.0F));
        legLeft.m_171599_("legLowerLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(0, 45)
                .m_171488_(-1.1228F, -2.0266F, -0.0999F, 2.0F, 2.0F, 7.0F, new CubeDeformation(0.2F)),
                PartPose.m_171423_(0.2388F, -3.0067F, -6.6921F, -1.2654F, 0.0F, 0.0F));
        legLeft.m_171599_("footLeft", CubeListBuilder.m_171558_()
                .m_171480_().m_171514_(11, 45)
                .m_171488_(-1.0F, -1.0F, -4.7F, 2.0F, 2.0F, 5.0F, new CubeDeformation(-0.2F)),
                PartPose.m_171423_(0.0107F, 1.0718F, -1.1778F, -0.3054F, -0.1745F, 0.0F));
    }

    @Override
    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTicks) {
        this.modelScale = entity.m_6134_();
        this.mouthOpen = entity.getMouthOpen();
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // Head yaw and pitch arrive in degrees and are converted to radians, so 90 becomes about
        // 1.5708.
        this.head.f_104204_ = netHeadYaw * (float) (Math.PI / 180.0);
        this.head.f_104203_ = headPitch * (float) (Math.PI / 180.0);

        this.jaw.f_104203_ = mouthOpen ? 0.5236F : 0.0436F;

        // An open mouth raises both arms. The upper arm's x rotation goes from -0.2182 to -1.0472,
        // the forearm bend goes from ∓0.5236 to ∓1.3963, and the hands and fingers curl. The left
        // side repeats the right with the y and z signs flipped.
        if (mouthOpen) {
            setRot(armRight, -1.0472F, 0.0F, 0.2618F);
            setRot(forearmRight, 0.0F, 0.0F, -1.3963F);
            setRot(handRight, 0.0F, 0.2618F, -0.3491F);
            setRot(fingerRightA, 0.5236F, 0.2618F, 0.0F);
            setRot(fingerRightB, 0.5236F, 0.0F, 0.0F);
            setRot(armLeft, -1.0472F, 0.0F, -0.2618F);
            setRot(forearmLeft, 0.0F, 0.0F, 1.3963F);
            setRot(handLeft, 0.0F, -0.2618F, 0.3491F);
            setRot(fingerLeftA, 0.5236F, -0.2618F, 0.0F);
            setRot(fingerLeftB, 0.5236F, 0.0F, 0.0F);
        } else {
            setRot(armRight, -0.2182F, 0.0F, 0.2618F);
            setRot(forearmRight, 0.0F, 0.0F, -0.5236F);
            setRot(handRight, 0.5236F, 0.2618F, 0.0F);
            setRot(fingerRightA, 0.0F, 0.2618F, 0.0F);
            setRot(fingerRightB, 0.0F, 0.0F, 0.0F);
            setRot(armLeft, -0.2182F, 0.0F, -0.2618F);
            setRot(forearmLeft, 0.0F, 0.0F, 0.5236F);
            setRot(handLeft, 0.5236F, -0.2618F, 0.0F);
            setRot(fingerLeftA, 0.0F, -0.2618F, 0.0F);
            setRot(fingerLeftB, 0.0F, 0.0F, 0.0F);
        }

        // The arms get f_104207_ set to true only while f_102608_ is positive or the mouth is
        // open; in every other case they get false.
        boolean showArms = this.f_102608_ > 0.0F || mouthOpen;
        this.armRight.f_104207_ = showArms;
        this.armLeft.f_104207_ = showArms;

        // The legs get f_104207_ set to true exactly when entity.m_20096_() returns false.
        boolean showLegs = !entity.m_20096_();
        this.legRight.f_104207_ = showLegs;
        this.legLeft.f_104207_ = showLegs;
    }

    /**
     * Writes all three angles as absolute values and replaces any earlier rotation instead of
     * adding to it.
     */
    private static void setRot(ModelPart part, float x, float y, float z) {
        part.f_104203_ = x;
        part.f_104204_ = y;
        part.f_104205_ = z;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        poseStack.m_85836_();
        poseStack.m_252880_(0.0F, 1.5F - (1.5F * this.modelScale), 0.0F);
        poseStack.m_85841_(this.modelScale, this.modelScale, this.modelScale);

        // These four are exactly the root-level parts from createSkinnyLayer; every other part is
        // nested under one of them.
        head.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        legRight.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
        legLeft.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);

        poseStack.m_85849_();
    }

    /**
     * A separate covering model for the same entity type. It takes only the scale from the entity
     * and applies no posing, so it never follows the head, mouth or legs.
     */
    public static class Cloak<T extends EntityToad.EntityCustom> extends EntityModel<T> {
        private final ModelPart body;
        /**
         * Holds 0.4F until m_6839_ first copies the entity's value.
         */
        private float modelScale = 0.4F;

        public Cloak(ModelPart root) {
            this.body = root.m_171324_("body");
        }

        public static LayerDefinition createBodyLayer() {
            MeshDefinition meshdefinition = new MeshDefinition();
            PartDefinition partdefinition = meshdefinition.m_171576_();

            // The cloak's root shares the creature's pivot (0, 9.58, -2.464), so both models line
            // up when drawn with the same transform.
            PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_(),
                    PartPose.m_171423_(0.0F, 9.58F, -2.464F, 0.3054F, 0.0F, 0.0F));

            // The back panels' -0.3054 x rotation cancels the parent's +0.3054, so they end up
            // level while the side panels keep the tilt.
            body.m_171599_("backLeft", CubeListBuilder.m_171558_()
                    .m_171514_(0, 44)
                    .m_171481_(-8.0F, -4.0F, -7.5F, 7.0F, 8.0F, 12.0F),
                    PartPose.m_171423_(1.0F, 11.6669F, 0.1856F, -0.3054F, 0.0F, 0.0F));
            body.m_171599_("backRight", CubeListBuilder.m_171558_()
                    .m_171480_().m_171514_(0, 44)
                    .m_171481_(1.0F, -4.0F, -7.5F, 7.0F, 8.0F, 12.0F),
                    PartPose.m_171423_(-1.0F, 11.6669F, 0.1856F, -0.3054F, 0.0F, 0.0F));
            body.m_171599_("frontLeft", CubeListBuilder.m_171558_()
                    .m_171514_(0, 24)
                    .m_171481_(0.0F, -6.0F, 0.0F, 7.0F, 6.0F, 8.0F),
                    PartPose.m_171423_(-7.0F, 5.6669F, -5.8144F, -0.4363F, 0.0873F, 0.1745F));
            body.m_171599_("frontRight", CubeListBuilder.m_171558_()
                    .m_171480_().m_171514_(0, 24)
                    .m_171481_(-7.0F, -6.0F, 0.0F, 7.0F, 6.0F, 8.0F),
                    PartPose.m_171423_(7.0F, 5.6669F, -5.8144F, -0.4363F, -0.0873F, -0.1745F));
            // Two boxes of the same size share one position. The second uses
            // CubeDeformation(-0.01F) and the first has none, so their faces do not fall on the
            // same planes.
            body.m_171599_("sideLeft", CubeListBuilder.m_171558_()
                    .m_171514_(0, 0)
                    .m_171481_(0.0F, -15.8F, -8.0F, 7.0F, 16.0F, 8.0F)
                    .m_171514_(34, 0)
                    .m_171488_(0.0F, -15.8F, -8.0F, 7.0F, 16.0F, 8.0F, new CubeDeformation(-0.01F)),
                    PartPose.m_171423_(-7.0F, 9.0169F, 5.6136F, 0.0F, 0.0F, 0.1309F));
            body.m_171599_("sideRight", CubeListBuilder.m_171558_()
                    .m_171480_().m_171514_(0, 0)
                    .m_171481_(-7.0F, -15.8F, -8.0F, 7.0F, 16.0F, 8.0F)
                    .m_171480_().m_171514_(34, 0)
                    .m_171488_(-7.0F, -15.8F, -8.0F, 7.0F, 16.0F, 8.0F, new CubeDeformation(-0.01F)),
                    PartPose.m_171423_(7.0F, 9.0169F, 5.6136F, 0.0F, 0.0F, -0.1309F));

            return LayerDefinition.m_171565_(meshdefinition, 64, 64);
        }

        @Override
        public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTicks) {
            this.modelScale = entity.m_6134_();
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {}

        @Override
        public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
            poseStack.m_85836_();
            poseStack.m_252880_(0.0F, 1.5F - (1.5F * this.modelScale), 0.0F);
            poseStack.m_85841_(this.modelScale, this.modelScale, this.modelScale);
            body.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
            poseStack.m_85849_();
        }
    }
}
