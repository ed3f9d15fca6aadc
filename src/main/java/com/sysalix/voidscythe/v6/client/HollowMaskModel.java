/*
 * Defines a humanoid entity model in which the head carries nine alternative mask subtrees built
 * from many small rotated boxes. The static createBodyLayer builds the whole part tree as a mesh
 * definition: Body, Head, both arms and both legs sit on the root, and every mask hangs off Head.
 * The constructor expects a root part baked from that definition, because it looks up the six
 * top-level parts by the same string names that createBodyLayer registers. Rendering draws those
 * six parts in a fixed order with one shared pose stack, light, overlay and tint, and the
 * animation hook leaves every pose exactly as defined.
 */
package com.sysalix.voidscythe.v6.client;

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
import net.minecraft.world.entity.Entity;

/**
 * The type parameter only narrows the entity type that the superclass passes to the animation
 * hook. No field or method here reads the entity, so one instance can serve any Entity subtype.
 * All geometry lives in the static layer definition, and each instance keeps only the six
 * top-level part references, which are set once when the object is built.
 */
public class HollowMaskModel<T extends Entity> extends EntityModel<T> {

    /**
     * A fixed key pairing the namespaced id voidscythe:hollow_mask with the layer name main. It is
     * static and final, so every instance and every caller share this one value. Nothing in this
     * class reads it. It only names the layer, while createBodyLayer supplies the geometry.
     */
    public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(new ResourceLocation("voidscythe", "hollow_mask"), "main");
    /**
     * The six public final fields are assigned once in the constructor and the references never
     * change afterwards. Because they are public, outside code can reach each top-level part
     * directly. The mask subtrees get no fields of their own and are reachable only as descendants
     * of Head.
     */
    public final ModelPart Body;
    public final ModelPart Head;
    public final ModelPart RightArm;
    public final ModelPart LeftArm;
    public final ModelPart RightLeg;
    public final ModelPart LeftLeg;

    /**
     * Pulls each top-level part out of the baked root by exact, case-sensitive name. The six
     * strings must match the names that createBodyLayer registers on its root, for example
     * "RightArm" and not "rightArm", or the lookup cannot find the part. The mask subtrees are not
     * looked up here, because they sit under Head and travel with it. The root should be baked
     * from this class's own layer definition, since a tree built from another definition would not
     * have these six names.
     */
    public HollowMaskModel(ModelPart root) {
        this.Body = root.m_171324_("Body");
        this.Head = root.m_171324_("Head");
        this.RightArm = root.m_171324_("RightArm");
        this.LeftArm = root.m_171324_("LeftArm");
        this.RightLeg = root.m_171324_("RightLeg");
        this.LeftLeg = root.m_171324_("LeftLeg");
    }

    /**
     * Builds a new part tree on every call and shares no state between calls, so calling it twice
     * gives two independent definitions. The tree is a root holding Body, Head, RightArm, LeftArm,
     * RightLeg and LeftLeg. Head in turn holds the power, speed, mind, fire, poison, ice, wind,
     * light and dark mask groups. Child poses are relative to the parent's pivot and rotation. The
     * head box spans y -8 to 0 and the legs start at y 12, so smaller y lies toward the head.
     */
    public static LayerDefinition createBodyLayer() {
        // The mesh definition owns the root part definition that the next line fetches. Every part
        // added below ends up under that root, and the finished mesh is wrapped into the returned
        // LayerDefinition at the end.
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // Body is registered on the root but its returned definition is not kept, because nothing
        // is attached under it. Its box spans x -4 to 4, y 0 to 12 and z -2 to 2 around a pivot at
        // the origin. In the library's box layout, an 8 by 12 by 4 box at offset (76, 19) uses a
        // strip 2*(4+8) = 24 wide and 4+12 = 16 tall, which stays inside the 128 by 128 sheet
        // passed at the end.
        partdefinition.m_171599_("Body", CubeListBuilder.m_171558_().m_171514_(76, 19).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Head is kept in a local because each of the nine mask groups is attached to it below.
        // Its 8 by 8 by 8 box spans y -8 to 0 above a pivot at the origin. Since every mask is a
        // descendant, any rotation later applied to Head carries all the masks with it.
        PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_().m_171514_(43, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));
        
        // power_mask, armorHead4 and full_mask2 hold no box and sit at a zero pose. They only nest
        // the power mask's pieces under named groups without moving them, so the first real offset
        // in this branch comes from bone46.
        PartDefinition power_mask = Head.m_171599_("power_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition armorHead4 = power_mask.m_171599_("armorHead4", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition full_mask2 = armorHead4.m_171599_("full_mask2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // bone46 shifts everything below it by -1 in y, toward the top of the head. With no
        // rotation anywhere above it in this branch, its children's offsets add straight onto this
        // shift.
        PartDefinition bone46 = full_mask2.m_171599_("bone46", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        // mask11 holds no box and acts as a shared pivot for the Mask_r pieces below. All of its
        // ancestors are unrotated, so its pivot relative to Head is simply the sum of the offsets:
        // y -1 + -2.7014 = -3.7014, and z -7.2314, which puts it in front of the head box, whose
        // front face is at z -4.
        PartDefinition mask11 = bone46.m_171599_("mask11", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.7014F, -7.2314F));

        // Mask_r1 and Mask_r14 form a left/right pair. Mirroring a box across x = 0 maps a start
        // x0 and width w to -(x0 + w). Here -(-4.38 + 3.8) = 0.58, which is Mask_r14's start, and
        // the yaw flips from 0.2618 to -0.2618. The 0.1 deformation grows each face outward by
        // 0.1, so these boxes draw slightly larger than their stated size.
        mask11.m_171599_("Mask_r1", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-4.38F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.2618F, 0.0F));

        // Mask_r2 pairs with Mask_r10 by the same mirror rule: -(-4.38 + 3.85) = 0.53. The pivot x
        // flips sign (0.0006 to -0.0006) and so does the yaw. Changing one side without the other
        // breaks the symmetry of the mask.
        mask11.m_171599_("Mask_r2", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-4.38F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0006F, -0.0129F, 0.0022F, -0.1309F, 0.2618F, 0.0F));

        // Mask_r3 and Mask_r4 are a mirrored pair sharing one pivot: -(-1.7603 + 1) = 0.7603. Yaw
        // and roll flip sign while pitch stays at -0.8012, because mirroring across the x = 0
        // plane leaves rotation about the x axis unchanged.
        mask11.m_171599_("Mask_r3", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-1.7603F, 0.3317F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.175F, 0.0F, -0.8012F, -0.3931F, -0.3554F));

        mask11.m_171599_("Mask_r4", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(0.7603F, 0.3317F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.175F, 0.0F, -0.8012F, 0.3931F, 0.3554F));

        // Mask_r5 has no yaw or roll, and its 1-wide box starts at x -0.4775, so it sits just
        // about on the centre line and needs no mirrored partner.
        mask11.m_171599_("Mask_r5", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.4775F, 1.4425F, 3.3823F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.175F, 0.0F, -0.8727F, 0.0F, 0.0F));

        // The box runs from -0.5 to 0.5 in x and z around its own pivot, so the 0.48 pitch tilts
        // it in place rather than swinging it away from the pivot.
        mask11.m_171599_("Mask_r6", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, 0.6007F, 1.3056F, 0.48F, 0.0F, 0.0F));

        mask11.m_171599_("Mask_r7", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5018F, -1.332F, 1.0722F, 1.0F, 1.425F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.142F, -0.4572F, -0.2182F, 0.0F, 0.0F));

        mask11.m_171599_("Mask_r8", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5018F, -2.2988F, 0.7019F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        // Mask_r9 and Mask_r13 use the same box, from -1.9 with width 3.8. That box is centred on
        // x = 0, so mirroring leaves it unchanged (-(-1.9 + 3.8) = -1.9), and only the pivot x
        // (±1.7282) and the yaw (±0.2618) flip between the two.
        mask11.m_171599_("Mask_r9", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-1.9F, 0.0F, -0.575F, 3.8F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(-1.7282F, -4.7037F, 3.132F, -0.8334F, 0.2618F, 0.0F));

        mask11.m_171599_("Mask_r10", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(0.53F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0006F, -0.0129F, 0.0022F, -0.1309F, -0.2618F, 0.0F));

        // A unit box centred on its pivot, grown by 0.1 on every face, so it draws 1.2 on a side
        // before the -0.4625 pitch is applied.
        mask11.m_171599_("Mask_r11", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -4.7276F, 2.1926F, -0.4625F, 0.0F, 0.0F));

        mask11.m_171599_("Mask_r12", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5018F, -4.5531F, 0.49F, 1.0F, 2.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.0F, 0.0F));

        mask11.m_171599_("Mask_r13", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(-1.9F, 0.0F, -0.575F, 3.8F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(1.7282F, -4.7037F, 3.132F, -0.8334F, -0.2618F, 0.0F));

        mask11.m_171599_("Mask_r14", CubeListBuilder.m_171558_().m_171514_(118, 0).m_171488_(0.58F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, -0.2618F, 0.0F));

        // horn3 hangs from bone46, not from mask11, so it does not share mask11's forward offset.
        // Its seven segments carry their own large pivot offsets of about y -11 and z -14 instead.
        PartDefinition horn3 = bone46.m_171599_("horn3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.4F, 1.3F));

        // The seven horn segments share a yaw of 0.06 and a roll of 0.0822, and their pitch steps
        // from -0.9402 (cube_r1 to cube_r3) through -0.7569, -0.6348 and -0.5039 to -0.3686. Each
        // uses a -0.3 deformation, which pulls every face in by 0.3, so a 1-wide segment draws 0.4
        // wide and the 4.325-long cube_r3 draws 3.725 long.
        horn3.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(111, 125).m_171488_(-0.5F, -1.475F, 0.35F, 1.0F, 1.0F, 1.65F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.1031F, -10.5645F, -14.5016F, -0.9402F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r2", CubeListBuilder.m_171558_().m_171514_(106, 123).m_171488_(-0.5F, -0.475F, -1.875F, 1.0F, 1.0F, 3.875F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.0451F, -10.9147F, -14.0179F, -0.9402F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r3", CubeListBuilder.m_171558_().m_171514_(105, 123).m_171488_(-0.5F, 0.0F, -2.325F, 1.0F, 1.0F, 4.325F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.0379F, -10.9585F, -13.9574F, -0.9402F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r4", CubeListBuilder.m_171558_().m_171514_(106, 123).m_171488_(-0.5F, 0.0F, -2.0F, 1.0F, 1.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.0359F, -11.6818F, -13.7204F, -0.7569F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r5", CubeListBuilder.m_171558_().m_171514_(106, 122).m_171488_(-0.5F, -1.0F, -2.5F, 1.0F, 2.0F, 4.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.0886F, -8.4274F, -11.3386F, -0.6348F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r6", CubeListBuilder.m_171558_().m_171514_(108, 123).m_171488_(-0.5F, -1.0F, -2.0F, 1.0F, 2.0F, 3.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.0683F, -6.9377F, -8.965F, -0.5039F, 0.06F, 0.0822F));

        horn3.m_171599_("cube_r7", CubeListBuilder.m_171558_().m_171514_(110, 124).m_171488_(-0.5F, -1.0F, -2.675F, 1.0F, 2.0F, 2.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.0009F, -5.7743F, -6.2272F, -0.3686F, 0.06F, 0.0822F));

        // mark is a box-less group at a zero pose that gathers the marking pieces on the
        // positive-x side. mark2 below holds their counterparts on the negative-x side.
        PartDefinition mark = bone46.m_171599_("mark", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // A 2-unit cube centred on its pivot, with a -0.8 deformation pulling each face in by 0.8,
        // so it draws only 0.4 on a side. cube_r9 repeats it with the pivot x moved from 1.5657 to
        // 1.0, and both are rolled by 0.7854.
        mark.m_171599_("cube_r8", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.8F)), PartPose.m_171423_(1.5657F, -5.0F, -6.075F, 0.0F, 0.0F, 0.7854F));

        mark.m_171599_("cube_r9", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.8F)), PartPose.m_171423_(1.0F, -5.0F, -6.075F, 0.0F, 0.0F, 0.7854F));

        // bone47, bone48 and bone49 share one pose, so their children differ only by their own
        // offsets. Those step in x by 0.8485 (-0.2158, 0.6327, 1.4812). The boxes grow by 0.3 in
        // height (2.925, 3.225, 3.525) while their tops move up by 0.3 (-0.825, -1.125, -1.425),
        // so every bottom face stays at y 2.1: for example, -0.825 + 2.925 = 2.1.
        PartDefinition bone47 = mark.m_171599_("bone47", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.2728F, -6.0743F, -5.4257F, -0.1658F, -0.3098F, 0.0F));

        bone47.m_171599_("cube_r10", CubeListBuilder.m_171558_().m_171514_(120, 123).m_171488_(-1.0F, -0.825F, -1.0F, 2.0F, 2.925F, 2.0F, new CubeDeformation(-0.8F)), PartPose.m_171423_(-0.2158F, -0.2394F, -0.1396F, 0.0F, -0.7854F, 0.0F));

        // The -0.7 deformation here, against -0.8 on the tall piece above it, leaves this 2-unit
        // cube drawn at 0.6 per side rather than 0.4.
        bone47.m_171599_("cube_r11", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)), PartPose.m_171423_(-0.2158F, 1.1599F, -0.1224F, 0.0F, 0.0F, 0.7854F));

        PartDefinition bone48 = mark.m_171599_("bone48", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.2728F, -6.0743F, -5.4257F, -0.1658F, -0.3098F, 0.0F));

        bone48.m_171599_("cube_r12", CubeListBuilder.m_171558_().m_171514_(120, 123).m_171488_(-1.0F, -1.125F, -1.0F, 2.0F, 3.225F, 2.0F, new CubeDeformation(-0.8F)), PartPose.m_171423_(0.6327F, -0.2394F, -0.1396F, 0.0F, -0.7854F, 0.0F));

        bone48.m_171599_("cube_r13", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)), PartPose.m_171423_(0.6327F, 1.1599F, -0.1224F, 0.0F, 0.0F, 0.7854F));

        PartDefinition bone49 = mark.m_171599_("bone49", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.2728F, -6.0743F, -5.4257F, -0.1658F, -0.3098F, 0.0F));

        bone49.m_171599_("cube_r14", CubeListBuilder.m_171558_().m_171514_(120, 122).m_171488_(-1.0F, -1.425F, -1.0F, 2.0F, 3.525F, 2.0F, new CubeDeformation(-0.8F)), PartPose.m_171423_(1.4812F, -0.2394F, -0.1396F, 0.0F, -0.7854F, 0.0F));

        bone49.m_171599_("cube_r15", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)), PartPose.m_171423_(1.4812F, 1.1599F, -0.1224F, 0.0F, 0.0F, 0.7854F));

        // mark2 mirrors mark: every pivot x and every yaw and roll has the opposite sign, while
        // the centred 2-unit boxes stay as they are, because -(-1 + 2) = -1. For example, cube_r16
        // sits at x -1.5657 with roll -0.7854, against cube_r8 at 1.5657 with roll 0.7854.
        PartDefinition mark2 = bone46.m_171599_("mark2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // Each box in mark2 is bracketed by m_171480_ before it and m_171555_(false) after it. The
        // same bracketing appears on one side of several other left/right pairs in this method,
        // such as poison Head_r2, light Mask_r218 and dark Mask_r247, while their counterparts
        // omit it.
        mark2.m_171599_("cube_r16", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171480_().m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.8F)).m_171555_(false), PartPose.m_171423_(-1.5657F, -5.0F, -6.075F, 0.0F, 0.0F, -0.7854F));

        mark2.m_171599_("cube_r17", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171480_().m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.8F)).m_171555_(false), PartPose.m_171423_(-1.0F, -5.0F, -6.075F, 0.0F, 0.0F, -0.7854F));

        // bone50, bone51 and bone52 repeat the bone47 to bone49 pose with the pivot x and yaw
        // negated. Their children repeat the 0.8485 x steps in the negative direction (0.2158,
        // -0.6327, -1.4812) and keep the same fixed bottom at y 2.1.
        PartDefinition bone50 = mark2.m_171599_("bone50", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.2728F, -6.0743F, -5.4257F, -0.1658F, 0.3098F, 0.0F));

        bone50.m_171599_("cube_r18", CubeListBuilder.m_171558_().m_171514_(120, 123).m_171480_().m_171488_(-1.0F, -0.825F, -1.0F, 2.0F, 2.925F, 2.0F, new CubeDeformation(-0.8F)).m_171555_(false), PartPose.m_171423_(0.2158F, -0.2394F, -0.1396F, 0.0F, 0.7854F, 0.0F));

        bone50.m_171599_("cube_r19", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171480_().m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)).m_171555_(false), PartPose.m_171423_(0.2158F, 1.1599F, -0.1224F, 0.0F, 0.0F, -0.7854F));

        PartDefinition bone51 = mark2.m_171599_("bone51", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.2728F, -6.0743F, -5.4257F, -0.1658F, 0.3098F, 0.0F));

        bone51.m_171599_("cube_r20", CubeListBuilder.m_171558_().m_171514_(120, 123).m_171480_().m_171488_(-1.0F, -1.125F, -1.0F, 2.0F, 3.225F, 2.0F, new CubeDeformation(-0.8F)).m_171555_(false), PartPose.m_171423_(-0.6327F, -0.2394F, -0.1396F, 0.0F, 0.7854F, 0.0F));

        bone51.m_171599_("cube_r21", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171480_().m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)).m_171555_(false), PartPose.m_171423_(-0.6327F, 1.1599F, -0.1224F, 0.0F, 0.0F, -0.7854F));

        PartDefinition bone52 = mark2.m_171599_("bone52", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.2728F, -6.0743F, -5.4257F, -0.1658F, 0.3098F, 0.0F));

        bone52.m_171599_("cube_r22", CubeListBuilder.m_171558_().m_171514_(120, 122).m_171480_().m_171488_(-1.0F, -1.425F, -1.0F, 2.0F, 3.525F, 2.0F, new CubeDeformation(-0.8F)).m_171555_(false), PartPose.m_171423_(-1.4812F, -0.2394F, -0.1396F, 0.0F, 0.7854F, 0.0F));

        bone52.m_171599_("cube_r23", CubeListBuilder.m_171558_().m_171514_(120, 124).m_171480_().m_171488_(-1.0F, -1.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.7F)).m_171555_(false), PartPose.m_171423_(-1.4812F, 1.1599F, -0.1224F, 0.0F, 0.0F, -0.7854F));

        // mask12 shifts its branch by 0.425 in z relative to bone46. Both mask13 and teeth4
        // inherit that shift, which mask11's pieces above do not.
        PartDefinition mask12 = bone46.m_171599_("mask12", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.425F));

        // Mask_r15 is pivoted directly from mask12, and its 3-wide box from x -1.4775 is close to
        // centred. With only a pitch of -0.8727, its x extent is not changed by the rotation.
        mask12.m_171599_("Mask_r15", CubeListBuilder.m_171558_().m_171514_(120, 0).m_171488_(-1.4775F, 1.4425F, 3.3823F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.4264F, -7.0064F, -0.8727F, 0.0F, 0.0F));

        // mask13 carries a box of its own as well as many children. Its pivot adds to y -1 +
        // -2.7014 = -3.7014 and z 0.425 + -7.2314 = -6.8064 relative to Head, the same height as
        // mask11 but 0.425 further back.
        PartDefinition mask13 = mask12.m_171599_("mask13", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5018F, 0.3195F, 1.286F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171419_(0.0F, -2.7014F, -7.2314F));

        // Mask_r16 and Mask_r19 mirror each other: -(-1.0 + 2.225) = -1.225. Their pivots sit at x
        // ±2.7634, and yaw and roll flip sign while pitch stays at -0.4631.
        mask13.m_171599_("Mask_r16", CubeListBuilder.m_171558_().m_171514_(122, 0).m_171488_(-1.0F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(2.7634F, 0.2224F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        // The box from -0.8625 with width 1.725 is centred on its pivot, so Mask_r17 and Mask_r18
        // use an identical box and differ only in the sign of pivot x, yaw and roll.
        mask13.m_171599_("Mask_r17", CubeListBuilder.m_171558_().m_171514_(123, 0).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(1.1259F, 0.3624F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask13.m_171599_("Mask_r18", CubeListBuilder.m_171558_().m_171514_(123, 0).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-1.1259F, 0.3624F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask13.m_171599_("Mask_r19", CubeListBuilder.m_171558_().m_171514_(122, 0).m_171488_(-1.225F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-2.7634F, 0.2224F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        // Mask_r20 pairs with Mask_r32: -(-2.3447 + 1.725) = 0.6197. Both pivot at mask13's
        // origin, so the box offsets alone place them left and right.
        mask13.m_171599_("Mask_r20", CubeListBuilder.m_171558_().m_171514_(123, 0).m_171488_(-2.3447F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, 0.2595F, -0.1355F));

        // Mask_r21 and Mask_r26 use a zero deformation, unlike the 0.1 on their neighbours, so
        // they draw at exactly 1 unit. They mirror each other: -(-3.6163 + 1) = 2.6163.
        mask13.m_171599_("Mask_r21", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-3.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, 0.2316F, -0.4943F));

        // Mask_r22 pairs with Mask_r31: -(-4.1478 + 2) = 2.1478, with yaw and roll negated and the
        // pitch of 0.0692 kept.
        mask13.m_171599_("Mask_r22", CubeListBuilder.m_171558_().m_171514_(122, 0).m_171488_(-4.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, 0.2527F, 0.2706F));

        // Mask_r23 and Mask_r24 carry mirrored boxes (1.6853 with width 1 maps to -2.6853) and
        // opposite yaw and roll. Their pivot x values are -0.2239 and 0.2688.
        mask13.m_171599_("Mask_r23", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(1.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.2239F, -0.6808F, -0.0015F, -0.8012F, 0.3931F, 0.3554F));

        mask13.m_171599_("Mask_r24", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-2.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.2688F, -0.6808F, -0.0015F, -0.8012F, -0.3931F, -0.3554F));

        mask13.m_171599_("Mask_r25", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, 0.6007F, 1.3056F, 0.48F, 0.0F, 0.0F));

        mask13.m_171599_("Mask_r26", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(2.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, -0.2316F, 0.4943F));

        // Mask_r27 and Mask_r28 share one pivot and differ in box height and roll. Mask_r29 and
        // Mask_r30 mirror them: -(-0.3625 + 1.225) = -0.8625, with pivot x and roll negated.
        mask13.m_171599_("Mask_r27", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.3625F, 0.1F, -0.925F, 1.225F, 1.625F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, -0.2225F));

        mask13.m_171599_("Mask_r28", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.3625F, -1.55F, -0.925F, 1.225F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, 0.4232F));

        mask13.m_171599_("Mask_r29", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.8625F, 0.1F, -0.925F, 1.225F, 1.625F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, 0.2225F));

        mask13.m_171599_("Mask_r30", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.8625F, -1.55F, -0.925F, 1.225F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, -0.4232F));

        mask13.m_171599_("Mask_r31", CubeListBuilder.m_171558_().m_171514_(122, 0).m_171488_(2.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, -0.2527F, -0.2706F));

        mask13.m_171599_("Mask_r32", CubeListBuilder.m_171558_().m_171514_(123, 0).m_171488_(0.6197F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, -0.2595F, 0.1355F));

        mask13.m_171599_("mask14", CubeListBuilder.m_171558_(), PartPose.m_171419_(-16.0F, 0.0F, -0.425F));

        // teeth4 pushes its branch down 25 in y, so its pivot sits at -1 + 25 = 24 relative to
        // Head. Each tooth bone and cube below then carries offsets in the tens in the other
        // direction.
        PartDefinition teeth4 = mask12.m_171599_("teeth4", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 25.0F, 0.0F));

        // The tooth bones step outward in pairs: x ±0.5386, ±1.0886, ±1.7136 and ±2.4136, while z
        // falls from 5.8402 to 5.6652, 5.4902 and 5.2152. The outer teeth therefore sit slightly
        // further forward than the inner ones.
        PartDefinition bone53 = teeth4.m_171599_("bone53", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.5386F, 10.9159F, 5.8402F));

        // Each tooth bone holds two cubes of the same size. The second cube's pitch and roll are
        // the first's negated (0.6055 and -0.4416 against -0.6055 and 0.4416), with the yaw kept
        // at -1.0021. The two cubes hang from very different pivots, one near the bone and one
        // about 38 units up.
        bone53.m_171599_("cube_r24", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone53.m_171599_("cube_r25", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        // bone54 is bone53's mirror. Its box starts at -(-0.375 + 1) = -0.625, its second box at
        // -(-0.475 + 1) = -0.525, and its pivot x, yaw and roll change sign.
        PartDefinition bone54 = teeth4.m_171599_("bone54", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.5386F, 10.9159F, 5.8402F));

        bone54.m_171599_("cube_r26", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone54.m_171599_("cube_r27", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone55 = teeth4.m_171599_("bone55", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.0886F, 10.9159F, 5.6652F));

        bone55.m_171599_("cube_r28", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone55.m_171599_("cube_r29", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone56 = teeth4.m_171599_("bone56", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0886F, 10.9159F, 5.6652F));

        bone56.m_171599_("cube_r30", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone56.m_171599_("cube_r31", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone57 = teeth4.m_171599_("bone57", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.7136F, 10.9159F, 5.4902F));

        bone57.m_171599_("cube_r32", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone57.m_171599_("cube_r33", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone58 = teeth4.m_171599_("bone58", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.7136F, 10.9159F, 5.4902F));

        bone58.m_171599_("cube_r34", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone58.m_171599_("cube_r35", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone59 = teeth4.m_171599_("bone59", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.4136F, 10.9159F, 5.2152F));

        bone59.m_171599_("cube_r36", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone59.m_171599_("cube_r37", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        // bone60 breaks the tooth pattern. It is rotated, and its y of -25.9102 almost cancels
        // teeth4's 25, leaving it at about -0.91 relative to mask12. Its four small cubes come in
        // two pairs at pivots (-0.175, -0.05, 0.025) and (0.375, -0.05, 0.175), each pair with
        // pitch and roll negated.
        PartDefinition bone60 = teeth4.m_171599_("bone60", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.0833F, -25.9102F, -5.9672F, -0.0107F, 0.266F, -0.0407F));

        bone60.m_171599_("cube_r38", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.6374F, -0.259F, -0.6304F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.175F, -0.05F, 0.025F, 0.5698F, -0.9584F, -0.412F));

        bone60.m_171599_("cube_r39", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.6756F, -1.5484F, -0.6666F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.175F, -0.05F, 0.025F, -0.5698F, -0.9584F, 0.412F));

        bone60.m_171599_("cube_r40", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.6374F, -0.259F, -0.6304F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.375F, -0.05F, 0.175F, 0.5698F, -0.9584F, -0.412F));

        bone60.m_171599_("cube_r41", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.6756F, -1.5484F, -0.6666F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.375F, -0.05F, 0.175F, -0.5698F, -0.9584F, 0.412F));

        PartDefinition bone61 = teeth4.m_171599_("bone61", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.4136F, 10.9159F, 5.2152F));

        bone61.m_171599_("cube_r42", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone61.m_171599_("cube_r43", CubeListBuilder.m_171558_().m_171514_(124, 0).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        full_mask2.m_171599_("bone62", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.4026F, -21.9144F, -0.5F));

        // The speed mask repeats much of the power mask's face geometry under its own groups.
        // Where the shapes match, they differ mainly in the offset pair passed to m_171514_.
        PartDefinition speed_mask = Head.m_171599_("speed_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // armorHead5 lifts the speed branch by 1, and mask16 adds -2.0264, so mask16 pivots at y
        // -3.0264 relative to Head, against -3.7014 for the power mask's mask11.
        PartDefinition armorHead5 = speed_mask.m_171599_("armorHead5", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        PartDefinition mask15 = armorHead5.m_171599_("mask15", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // mask16's own box has the same size and position as mask13's in the power mask, but uses
        // the offset pair (0, 123).
        PartDefinition mask16 = mask15.m_171599_("mask16", CubeListBuilder.m_171558_().m_171514_(0, 123).m_171488_(-0.5018F, 0.3195F, 1.286F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171419_(0.0F, -2.0264F, -7.2314F));

        // Mask_r33 matches the power mask's Mask_r2 in box and pose. The same holds for several
        // later speed pieces, which reuse power-mask numbers, so a shape change meant for both
        // masks has to be made in both places.
        mask16.m_171599_("Mask_r33", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-4.38F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0006F, -0.0129F, 0.0022F, -0.1309F, 0.2618F, 0.0F));

        mask16.m_171599_("Mask_r34", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-1.1259F, 0.3624F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask16.m_171599_("Mask_r35", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-1.225F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-2.7634F, 0.2224F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        mask16.m_171599_("Mask_r36", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-2.3447F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, 0.2595F, -0.1355F));

        mask16.m_171599_("Mask_r37", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-3.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, 0.2316F, -0.4943F));

        mask16.m_171599_("Mask_r38", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-4.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, 0.2527F, 0.2706F));

        mask16.m_171599_("Mask_r39", CubeListBuilder.m_171558_().m_171514_(0, 124).m_171488_(1.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.2239F, -0.6808F, -0.0015F, -0.8012F, 0.3931F, 0.3554F));

        mask16.m_171599_("Mask_r40", CubeListBuilder.m_171558_().m_171514_(0, 124).m_171488_(-2.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.2688F, -0.6808F, -0.0015F, -0.8012F, -0.3931F, -0.3554F));

        // Mask_r41 copies Mask_r15's box but pivots at (0, -0.725, 0.225) from mask16. mask16 is
        // already forward at z -7.2314, so the pivot offset here is small, unlike Mask_r15's,
        // which is taken from mask12.
        mask16.m_171599_("Mask_r41", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-1.4775F, 1.4425F, 3.3823F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, -0.8727F, 0.0F, 0.0F));

        mask16.m_171599_("Mask_r42", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, 0.6007F, 1.3056F, 0.48F, 0.0F, 0.0F));

        mask16.m_171599_("Mask_r43", CubeListBuilder.m_171558_().m_171514_(26, 121).m_171488_(-0.5F, -1.0F, -0.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -0.1259F, 1.1496F, -0.3447F, 0.0F, 0.0F));

        mask16.m_171599_("Mask_r44", CubeListBuilder.m_171558_().m_171514_(24, 119).m_171488_(-0.5018F, -2.2988F, 0.7019F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        mask16.m_171599_("Mask_r45", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(2.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, -0.2316F, 0.4943F));

        mask16.m_171599_("Mask_r46", CubeListBuilder.m_171558_().m_171514_(23, 124).m_171488_(-1.0F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(2.7634F, 0.2224F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        mask16.m_171599_("Mask_r47", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(2.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, -0.2527F, -0.2706F));

        mask16.m_171599_("Mask_r48", CubeListBuilder.m_171558_().m_171514_(18, 122).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(1.1259F, 0.3624F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask16.m_171599_("Mask_r49", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(0.6197F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, -0.2595F, 0.1355F));

        mask16.m_171599_("Mask_r50", CubeListBuilder.m_171558_().m_171514_(12, 117).m_171488_(0.53F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0006F, -0.0129F, 0.0022F, -0.1309F, -0.2618F, 0.0F));

        // Two boxes share one pose here. Each follows its own m_171514_ call, so each gets its own
        // offset pair. The second box equals Mask_r1's, and the first mirrors into Mask_r52's
        // first box: -(-3.5314 + 2.6) = 0.9314.
        mask16.m_171599_("Mask_r51", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-3.5314F, -5.39F, 0.5627F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F))
        .m_171514_(0, 124).m_171488_(-4.38F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.2618F, 0.0F));

        mask16.m_171599_("Mask_r52", CubeListBuilder.m_171558_().m_171514_(12, 119).m_171488_(0.9314F, -5.39F, 0.5627F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F))
        .m_171514_(0, 116).m_171488_(0.58F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, -0.2618F, 0.0F));

        mask16.m_171599_("Mask_r53", CubeListBuilder.m_171558_().m_171514_(13, 121).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -4.7276F, 2.1926F, -0.4625F, 0.0F, 0.0F));

        mask16.m_171599_("Mask_r54", CubeListBuilder.m_171558_().m_171514_(13, 124).m_171488_(-0.5018F, -4.5531F, 0.49F, 1.0F, 2.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.0F, 0.0F));

        // Mask_r55 and Mask_r56 are single unit cubes mirrored across the centre: -(5.3498 + 1) =
        // -6.3498. Yaw and roll flip sign, and pitch stays at 0.0373.
        mask16.m_171599_("Mask_r55", CubeListBuilder.m_171558_().m_171514_(18, 125).m_171488_(5.3498F, -1.2142F, 0.5627F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0373F, -0.3372F, -0.8206F));

        mask16.m_171599_("Mask_r56", CubeListBuilder.m_171558_().m_171514_(0, 125).m_171488_(-6.3498F, -1.2142F, 0.5627F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0373F, 0.3372F, 0.8206F));

        // teeth5 moves its branch by +1 in x, unlike teeth4, and every child cube's pivot x is 1
        // smaller than its power-mask counterpart (cube_r44 at -1.0 against cube_r24 at 0,
        // cube_r45 at 2.0996 against 3.0996). The two shifts cancel, so these teeth keep the power
        // teeth's x positions, while y lands at -1 + 25.725 = 24.725.
        PartDefinition teeth5 = mask15.m_171599_("teeth5", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0F, 25.725F, 0.0F));

        PartDefinition bone63 = teeth5.m_171599_("bone63", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.5386F, 10.9159F, 5.8402F));

        bone63.m_171599_("cube_r44", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone63.m_171599_("cube_r45", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone64 = teeth5.m_171599_("bone64", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.5386F, 10.9159F, 5.8402F));

        bone64.m_171599_("cube_r46", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone64.m_171599_("cube_r47", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-4.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone65 = teeth5.m_171599_("bone65", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.0886F, 10.9159F, 5.6652F));

        bone65.m_171599_("cube_r48", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone65.m_171599_("cube_r49", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone66 = teeth5.m_171599_("bone66", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0886F, 10.9159F, 5.6652F));

        bone66.m_171599_("cube_r50", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone66.m_171599_("cube_r51", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-4.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone67 = teeth5.m_171599_("bone67", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.7136F, 10.9159F, 5.4902F));

        bone67.m_171599_("cube_r52", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone67.m_171599_("cube_r53", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone68 = teeth5.m_171599_("bone68", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.7136F, 10.9159F, 5.4902F));

        bone68.m_171599_("cube_r54", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone68.m_171599_("cube_r55", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-4.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone69 = teeth5.m_171599_("bone69", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.4136F, 10.9159F, 5.2152F));

        bone69.m_171599_("cube_r56", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone69.m_171599_("cube_r57", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        // bone70 takes bone60's rotated pose, but its two cubes use the long tooth shape instead
        // of bone60's four small ones. cube_r58 pivots far back up at y 36.1011 to counter the
        // bone's -25.9102.
        PartDefinition bone70 = teeth5.m_171599_("bone70", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.0833F, -25.9102F, -5.9672F, -0.0107F, 0.266F, -0.0407F));

        bone70.m_171599_("cube_r58", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.9553F, 36.1011F, 11.2574F, 0.6055F, -1.0021F, -0.4416F));

        bone70.m_171599_("cube_r59", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.8557F, -1.0138F, -0.0445F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone71 = teeth5.m_171599_("bone71", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.4136F, 10.9159F, 5.2152F));

        bone71.m_171599_("cube_r60", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-1.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone71.m_171599_("cube_r61", CubeListBuilder.m_171558_().m_171514_(99, 125).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-4.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        // mind_mask, armorHead3 and full_mask are box-less groups at a zero pose. bone32 adds the
        // same -1 y shift that bone46 applies in the power mask.
        PartDefinition mind_mask = Head.m_171599_("mind_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition armorHead3 = mind_mask.m_171599_("armorHead3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition full_mask = armorHead3.m_171599_("full_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition bone32 = full_mask.m_171599_("bone32", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        // mask5 carries two slabs, 1 wide, 4.35 tall and 8 deep, mirrored across the centre:
        // -(3.4026 + 1) = -4.4026. The head box's side faces are at x ±4, so each slab straddles a
        // side face, with 0.4026 outside it and 0.5974 inside.
        PartDefinition mask5 = bone32.m_171599_("mask5", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(3.4026F, -6.7644F, -4.425F, 1.0F, 4.35F, 8.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 103).m_171488_(-4.4026F, -6.7644F, -4.425F, 1.0F, 4.35F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.425F));

        // The six cube_r62 to r67 pieces form mirrored sets. cube_r63 and cube_r64 share x but sit
        // at z 3.5627 and -4.4127 with yaw ±0.8029. cube_r66 and cube_r67 repeat that at x
        // +3.6956. cube_r62 and cube_r65 are a left/right pair at x ±3.5771.
        mask5.m_171599_("cube_r62", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.5771F, -0.9764F, 3.5958F, 0.0335F, 0.805F, -0.0565F));

        mask5.m_171599_("cube_r63", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -2.825F, -0.5F, 1.0F, 4.325F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.6956F, -3.9144F, 3.5627F, 0.0F, 0.8029F, 0.0F));

        mask5.m_171599_("cube_r64", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -2.825F, -0.5F, 1.0F, 4.325F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.6956F, -3.9144F, -4.4127F, 0.0F, -0.8029F, 0.0F));

        mask5.m_171599_("cube_r65", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.5771F, -0.9764F, 3.5958F, 0.0335F, -0.805F, 0.0565F));

        mask5.m_171599_("cube_r66", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -2.825F, -0.5F, 1.0F, 4.325F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.6956F, -3.9144F, 3.5627F, 0.0F, -0.8029F, 0.0F));

        mask5.m_171599_("cube_r67", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -2.825F, -0.5F, 1.0F, 4.325F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.6956F, -3.9144F, -4.4127F, 0.0F, 0.8029F, 0.0F));

        // mask6 repeats mask11's offset, but from mask5. It therefore inherits mask5's extra z of
        // 0.425 as well as bone32's -1 in y.
        PartDefinition mask6 = mask5.m_171599_("mask6", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.7014F, -7.2314F));

        mask6.m_171599_("Mask_r57", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, 0.6007F, 1.3056F, 0.48F, 0.0F, 0.0F));

        mask6.m_171599_("Mask_r58", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8125F, -1.55F, -0.925F, 1.225F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, -0.4145F));

        mask6.m_171599_("Mask_r59", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.4125F, -1.55F, -0.925F, 1.225F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3951F, 1.5496F, 3.0023F, 0.0F, 0.0F, 0.4145F));

        mask6.m_171599_("mask7", CubeListBuilder.m_171558_(), PartPose.m_171419_(-16.0F, 0.0F, -0.425F));

        // teeth3 sits at y 25.45, so relative to Head its pivot is -1 + 25.45 = 24.45, between the
        // power teeth's 24 and the speed teeth's 24.725. It also inherits mask5's 0.425 z shift.
        PartDefinition teeth3 = mask5.m_171599_("teeth3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 25.45F, 0.0F));

        PartDefinition bone33 = teeth3.m_171599_("bone33", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.5386F, 10.9159F, 5.8402F));

        bone33.m_171599_("cube_r68", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone33.m_171599_("cube_r69", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone34 = teeth3.m_171599_("bone34", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.5386F, 10.9159F, 5.8402F));

        bone34.m_171599_("cube_r70", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone34.m_171599_("cube_r71", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone35 = teeth3.m_171599_("bone35", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.0886F, 10.9159F, 5.6652F));

        bone35.m_171599_("cube_r72", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone35.m_171599_("cube_r73", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone36 = teeth3.m_171599_("bone36", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0886F, 10.9159F, 5.6652F));

        bone36.m_171599_("cube_r74", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone36.m_171599_("cube_r75", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone37 = teeth3.m_171599_("bone37", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.7136F, 10.9159F, 5.4902F));

        bone37.m_171599_("cube_r76", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone37.m_171599_("cube_r77", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone38 = teeth3.m_171599_("bone38", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.7136F, 10.9159F, 5.4902F));

        bone38.m_171599_("cube_r78", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone38.m_171599_("cube_r79", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone39 = teeth3.m_171599_("bone39", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.4136F, 10.9159F, 5.2152F));

        bone39.m_171599_("cube_r80", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone39.m_171599_("cube_r81", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        teeth3.m_171599_("bone40", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.0833F, -25.9102F, -5.9672F, -0.0107F, 0.266F, -0.0407F));

        PartDefinition bone41 = teeth3.m_171599_("bone41", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.4136F, 10.9159F, 5.2152F));

        bone41.m_171599_("cube_r82", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone41.m_171599_("cube_r83", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        // bone42 chains two boxes with separate offset pairs and pivots at (-0.0018, -7.279,
        // -5.0388), which bone32 lifts to y -8.279 relative to Head. Several child pivots add
        // +0.0018 in x, so those pieces end up exactly on the centre line: for example, Mask_r60
        // at 0.0018 - 0.0018 = 0.
        PartDefinition bone42 = bone32.m_171599_("bone42", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.9982F, -1.046F, 1.0388F, 2.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 103).m_171488_(-3.6898F, 0.8645F, 8.7335F, 7.375F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-0.0018F, -7.279F, -5.0388F));

        // Mask_r60 and Mask_r61 share one pivot and mirror each other: -(0.311 + 2.6) = -2.911.
        // Yaw and roll flip sign and the pitch of -0.4798 is kept.
        bone42.m_171599_("Mask_r60", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(0.311F, -0.3629F, -0.6946F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0018F, 0.2002F, 0.217F, -0.4798F, -0.2533F, 0.067F));

        bone42.m_171599_("Mask_r61", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.911F, -0.3629F, -0.6946F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0018F, 0.2002F, 0.217F, -0.4798F, 0.2533F, -0.067F));

        // cube_r84 is the one long bar across the back at a pitch of 0.1222. Its pivot x of 3.1852
        // and box start of -6.875 together give an x range from -3.6898 to 3.6852 relative to
        // bone42.
        bone42.m_171599_("cube_r84", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-6.875F, -2.5F, 2.5F, 7.375F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.1852F, 2.7799F, 6.4424F, 0.1222F, 0.0F, 0.0F));

        bone42.m_171599_("cube_r85", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.5396F, 0.4487F, 9.0265F, -0.8029F, 0.0F, -1.0603F));

        bone42.m_171599_("cube_r86", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.2871F, -0.0028F, 9.0265F, -0.8029F, 0.0F, -0.24F));

        bone42.m_171599_("cube_r87", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0018F, -0.339F, 9.0265F, -0.8029F, 0.0F, 0.0F));

        bone42.m_171599_("cube_r88", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2908F, -0.0028F, 9.0265F, -0.8029F, 0.0F, 0.24F));

        bone42.m_171599_("cube_r89", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.5433F, 0.4487F, 9.0265F, -0.8029F, 0.0F, 1.0603F));

        // cube_r90 and cube_r98 are mirrored: -(2.0 + 1) = -3.0. Their pivot x values of 2.5024
        // and -2.4987, added to bone42's -0.0018, come to 2.5006 and -2.5005, which is symmetric
        // about the model centre. The roll of ±1.0603 flips with the side.
        bone42.m_171599_("cube_r90", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(2.0F, -0.5F, -3.5F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.5024F, -1.8336F, 4.5388F, 0.0F, 0.0F, 1.0603F));

        bone42.m_171599_("cube_r91", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.5F, -0.725F, 2.0F, 1.0F, 1.225F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0018F, -0.3745F, 0.8174F, 0.4669F, 0.0F, 0.0F));

        bone42.m_171599_("cube_r92", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2992F, -0.0372F, 0.8174F, 0.4669F, 0.0F, 0.24F));

        // cube_r93 and cube_r95 mirror each other: -(-1.0 + 3) = -2.0. They pivot near ±1.85 with
        // a roll of ±0.24, matching the smaller cube_r92 and cube_r94 further forward.
        bone42.m_171599_("cube_r93", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.5F, -3.5F, 3.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.8543F, -0.3227F, 4.5388F, 0.0F, 0.0F, 0.24F));

        bone42.m_171599_("cube_r94", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.5F, -0.5F, -0.5F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.2956F, -0.0372F, 0.8174F, 0.4669F, 0.0F, -0.24F));

        bone42.m_171599_("cube_r95", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.0F, -0.5F, -3.5F, 3.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.8507F, -0.3227F, 4.5388F, 0.0F, 0.0F, -0.24F));

        bone42.m_171599_("cube_r96", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.5912F, 0.4219F, 0.7654F, 0.3883F, 0.0F, 1.0603F));

        bone42.m_171599_("cube_r97", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.5875F, 0.4219F, 0.7654F, 0.3883F, 0.0F, -1.0603F));

        bone42.m_171599_("cube_r98", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-3.0F, -0.5F, -3.5F, 1.0F, 1.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.4987F, -1.8336F, 4.5388F, 0.0F, 0.0F, -1.0603F));

        // Mask_r62 to Mask_r65 repeat the power mask's Mask_r1, Mask_r2, Mask_r10 and Mask_r14
        // boxes and rotations, but from bone42's pivot. Their pivots of about (0, 4.57, -2.19)
        // carry them back from bone42's raised, forward position.
        bone42.m_171599_("Mask_r62", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-4.38F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0018F, 4.5776F, -2.1926F, -0.2182F, 0.2618F, 0.0F));

        bone42.m_171599_("Mask_r63", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-4.38F, -3.0668F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0024F, 4.5647F, -2.1904F, -0.1309F, 0.2618F, 0.0F));

        bone42.m_171599_("Mask_r64", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(0.53F, -3.0668F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0013F, 4.5647F, -2.1904F, -0.1309F, -0.2618F, 0.0F));

        bone42.m_171599_("Mask_r65", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(0.58F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0018F, 4.5776F, -2.1926F, -0.2182F, -0.2618F, 0.0F));

        // mask8 only adds the -1 y shift. mask9 then moves x by -35, and its children's x values
        // near 35 cancel that: Mask_r80 at 35 ends at x 0, while Mask_r66 at 37.1694 and Mask_r67
        // at 32.8306 end at +2.1694 and -2.1694, a mirrored pair with yaw and roll negated.
        PartDefinition mask8 = full_mask.m_171599_("mask8", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        PartDefinition mask9 = mask8.m_171599_("mask9", CubeListBuilder.m_171558_(), PartPose.m_171419_(-35.0F, -2.7014F, -6.8564F));

        mask9.m_171599_("Mask_r66", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.925F, -0.5F, -0.3F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(37.1694F, -1.7178F, 1.389F, 0.2859F, -0.277F, -0.1394F));

        mask9.m_171599_("Mask_r67", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.925F, -0.5F, -0.3F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(32.8306F, -1.7178F, 1.389F, 0.2859F, 0.277F, 0.1394F));

        mask9.m_171599_("Mask_r68", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.125F, -0.5F, -0.5F, 2.125F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(32.2366F, 0.8724F, 2.111F, -0.4631F, 0.2527F, 0.2706F));

        mask9.m_171599_("Mask_r69", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.5F, -0.5F, 2.125F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(37.7634F, 0.8724F, 2.111F, -0.4631F, -0.2527F, -0.2706F));

        mask9.m_171599_("Mask_r70", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(36.1259F, 1.0124F, 1.6648F, -0.5586F, -0.2595F, 0.1355F));

        mask9.m_171599_("Mask_r71", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(33.8741F, 1.0124F, 1.6648F, -0.5586F, 0.2595F, -0.1355F));

        // Mask_r72, Mask_r76 and Mask_r69 use one pivot x and the same rotation, stepping down in
        // y at 0.8724, 0.5974 and 0.2224. Their left partners at 32.2366 follow the same steps,
        // which stacks the strips in rows.
        mask9.m_171599_("Mask_r72", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.7F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(37.7634F, 0.5974F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        mask9.m_171599_("Mask_r73", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.7F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(36.1259F, 0.7374F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask9.m_171599_("Mask_r74", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.7F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(33.8741F, 0.7374F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask9.m_171599_("Mask_r75", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.225F, -0.7F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(32.2366F, 0.5974F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        mask9.m_171599_("Mask_r76", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.0F, -0.7F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(37.7634F, 0.2224F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        mask9.m_171599_("Mask_r77", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.7F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(36.1259F, 0.3624F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask9.m_171599_("Mask_r78", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-1.225F, -0.7F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(32.2366F, 0.2224F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        mask9.m_171599_("Mask_r79", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.8625F, -0.7F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(33.8741F, 0.3624F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask9.m_171599_("Mask_r80", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-3.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(35.0F, 0.0F, 0.0F, -0.1231F, 0.2316F, -0.4943F));

        mask9.m_171599_("Mask_r81", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5018F, -2.2988F, 0.7019F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(35.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        mask9.m_171599_("Mask_r82", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(2.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(35.0F, 0.0F, 0.0F, -0.1231F, -0.2316F, 0.4943F));

        // mask10 is pitched by 0.0829, but its children rotate only about x, so their x extents
        // can be added directly. Mask_r92 pivots at x -14.0019 and its box starts at 13.4982,
        // giving -0.5037, the same start as mask10's own 1-wide box. Mask_r91 gives -14.0019 +
        // 12.5225 = -1.4794 for a 3-wide box.
        PartDefinition mask10 = full_mask.m_171599_("mask10", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5037F, -1.901F, -1.2141F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0019F, -4.0195F, -5.3399F, 0.0829F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r83", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.1981F, -0.3757F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.4878F, 9.915F, 0.3403F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r84", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.6243F, -0.8019F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.4878F, 9.915F, -0.4494F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r85", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -2.9993F, -4.1746F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.571F, 5.2176F, 0.5018F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r86", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -1.4808F, -3.9693F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.571F, 5.2176F, 0.0829F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r87", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -1.0794F, -2.9563F, 1.0F, 1.0F, 7.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.571F, 5.2176F, -0.0524F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r88", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, 2.9992F, -4.3127F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0037F, -4.571F, 5.2176F, -0.7069F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r89", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(13.8097F, -7.9683F, 3.5323F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-14.2257F, -0.1463F, -1.2773F, -0.8012F, 0.3931F, 0.3554F));

        mask10.m_171599_("Mask_r90", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(8.439F, 6.0317F, 3.5323F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-13.733F, -0.1463F, -1.5523F, -0.8012F, -0.3931F, -0.3554F));

        mask10.m_171599_("Mask_r91", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(12.5225F, 1.4425F, 3.3823F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-14.0019F, -0.1905F, -1.3258F, -0.8727F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r92", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(13.4982F, -41.4469F, 14.49F, 1.0F, 2.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(-14.0019F, 45.8757F, -6.3706F, 0.2182F, 0.0F, 0.0F));

        mask10.m_171599_("Mask_r93", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(13.4982F, -4.7281F, 0.49F, 1.0F, 2.175F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(-14.0019F, 0.3095F, -2.2258F, -0.2182F, 0.0F, 0.0F));

        // hair has no box and pivots behind the head at z 5.2436. bone43 runs down its centre,
        // while bone44 and bone45 hold mirrored strands: -(-2.1218 + 1) = 1.1218, with the pivot x
        // near ±2.39 and yaw and roll negated.
        PartDefinition hair = full_mask.m_171599_("hair", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.0018F, -2.796F, 5.2436F));

        PartDefinition bone43 = hair.m_171599_("bone43", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        bone43.m_171599_("Mask_r94", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -0.1586F, 0.0129F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.6315F, -1.0204F, -0.1309F, 0.0F, 0.0F));

        bone43.m_171599_("Mask_r95", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5F, -5.1614F, 0.0409F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -0.6315F, -1.0204F, 0.0436F, 0.0F, 0.0F));

        PartDefinition bone44 = hair.m_171599_("bone44", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.3966F, 0.6711F, -0.942F));

        bone44.m_171599_("Mask_r96", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.1218F, -0.6368F, -0.335F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.2705F, 0.0F, 0.0F));

        bone44.m_171599_("Mask_r97", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.1218F, -3.7738F, -0.4274F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.1396F, 0.0F, 0.0F));

        bone44.m_171599_("Mask_r98", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5493F, -0.7098F, -0.6642F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.25F, 0.2716F, 0.2004F, 0.0106F));

        bone44.m_171599_("Mask_r99", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.5493F, -3.8031F, -0.7633F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.25F, 0.1407F, 0.2004F, 0.0106F));

        bone44.m_171599_("Mask_r100", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(1.0167F, -0.5746F, -0.0542F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.275F, 0.0F, 0.25F, 0.2801F, 0.562F, 0.033F));

        bone44.m_171599_("Mask_r101", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(1.0167F, -3.7487F, -0.141F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.275F, 0.0F, 0.25F, 0.1492F, 0.562F, 0.033F));

        PartDefinition bone45 = hair.m_171599_("bone45", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.3929F, 0.6711F, -0.942F));

        bone45.m_171599_("Mask_r102", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(1.1218F, -0.6368F, -0.335F, 1.0F, 6.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.2705F, 0.0F, 0.0F));

        bone45.m_171599_("Mask_r103", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(1.1218F, -3.7738F, -0.4274F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.1396F, 0.0F, 0.0F));

        bone45.m_171599_("Mask_r104", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.4507F, -0.7098F, -0.6642F, 1.0F, 5.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.25F, 0.2716F, -0.2004F, -0.0106F));

        bone45.m_171599_("Mask_r105", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-0.4507F, -3.8031F, -0.7633F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.25F, 0.1407F, -0.2004F, -0.0106F));

        bone45.m_171599_("Mask_r106", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.0167F, -0.5746F, -0.0542F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.275F, 0.0F, 0.25F, 0.2801F, -0.562F, -0.033F));

        bone45.m_171599_("Mask_r107", CubeListBuilder.m_171558_().m_171514_(0, 103).m_171488_(-2.0167F, -3.7487F, -0.141F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.275F, 0.0F, 0.25F, 0.1492F, -0.562F, -0.033F));

        // The fire mask lifts its whole branch by 2 through armorHead2, twice the lift used by the
        // power and speed masks.
        PartDefinition fire_mask = Head.m_171599_("fire_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition armorHead2 = fire_mask.m_171599_("armorHead2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.0F, 0.0F));

        // The cube_r99 to r106 pieces sit directly under armorHead2 as left/right pairs. For
        // example, cube_r100 (box from -1, width 3, pivot x -2) mirrors cube_r106 (box from -(-1 +
        // 3) = -2, pivot x 2), with the yaw of ±0.2269 flipped.
        armorHead2.m_171599_("cube_r99", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.5F, -1.125F, -0.475F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.6775F, -0.2757F, -4.9686F, -0.043F, 0.2228F, -0.1924F));

        armorHead2.m_171599_("cube_r100", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-1.0F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.0F, -0.2F, -5.125F, 0.0F, 0.2269F, 0.0F));

        armorHead2.m_171599_("cube_r101", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(0.0F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.1404F, 1.3784F, -5.0926F, -0.1693F, -0.1518F, 0.8463F));

        armorHead2.m_171599_("cube_r102", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-1.0F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.1404F, 1.3784F, -5.0926F, -0.1693F, 0.1518F, -0.8463F));

        armorHead2.m_171599_("cube_r103", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5F, 0.125F, -0.475F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.4786F, 0.7705F, -5.0402F, 0.043F, 0.2228F, 0.1924F));

        armorHead2.m_171599_("cube_r104", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-1.5F, 0.125F, -0.475F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.4786F, 0.7705F, -5.0402F, 0.043F, -0.2228F, -0.1924F));

        armorHead2.m_171599_("cube_r105", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.5F, -1.125F, -0.475F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.6775F, -0.2757F, -4.9686F, -0.043F, -0.2228F, 0.1924F));

        armorHead2.m_171599_("cube_r106", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-2.0F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.0F, -0.2F, -5.125F, 0.0F, -0.2269F, 0.0F));

        PartDefinition mask2 = armorHead2.m_171599_("mask2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // mask4 uses the speed mask's offset (-2.0264, -7.2314), but armorHead2's larger lift puts
        // it at y -4.0264 relative to Head.
        PartDefinition mask4 = mask2.m_171599_("mask4", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.0264F, -7.2314F));

        // Mask_r108 and Mask_r109 are a mirrored pair that has no counterpart in the speed mask:
        // -(0.0093 + 3.85) = -3.8593. They share the pivot (0, -1.6329, 1.6865), with yaw and roll
        // negated.
        mask4.m_171599_("Mask_r108", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(0.0093F, -0.4323F, -1.0889F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -1.6329F, 1.6865F, 0.2474F, -0.244F, -0.0957F));

        mask4.m_171599_("Mask_r109", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-3.8593F, -0.4323F, -1.0889F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -1.6329F, 1.6865F, 0.2474F, 0.244F, 0.0957F));

        mask4.m_171599_("Mask_r110", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-4.38F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0006F, -0.0129F, 0.0022F, -0.1309F, 0.2618F, 0.0F));

        mask4.m_171599_("Mask_r111", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-1.1259F, 0.3624F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask4.m_171599_("Mask_r112", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-1.225F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-2.7634F, 0.2224F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        mask4.m_171599_("Mask_r113", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-2.3447F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, 0.2595F, -0.1355F));

        mask4.m_171599_("Mask_r114", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-3.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, 0.2316F, -0.4943F));

        mask4.m_171599_("Mask_r115", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-4.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, 0.2527F, 0.2706F));

        // Mask_r116 and Mask_r117 match the speed mask's Mask_r39 and Mask_r40 boxes and
        // rotations, but their pivot y is 0.5942 instead of -0.6808, which lowers them by about
        // 1.275 within mask4.
        mask4.m_171599_("Mask_r116", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(1.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.2239F, 0.5942F, -0.0015F, -0.8012F, 0.3931F, 0.3554F));

        mask4.m_171599_("Mask_r117", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-2.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.2688F, 0.5942F, -0.0015F, -0.8012F, -0.3931F, -0.3554F));

        mask4.m_171599_("Mask_r118", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-1.4775F, 1.4425F, 3.3823F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.55F, 0.225F, -0.8727F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r119", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5F, -0.6F, -0.5F, 1.0F, 1.2F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, 0.6007F, 1.3056F, 0.48F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r120", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.525F, 0.475F, -0.425F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(-0.6589F, 0.1165F, 0.7438F, -0.2538F, -0.2359F, -0.7334F));

        mask4.m_171599_("Mask_r121", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.5F, -1.0F, -0.6F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -0.1259F, 1.1496F, -0.3447F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r122", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5018F, -2.2988F, 0.7019F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r123", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(2.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, -0.2316F, 0.4943F));

        mask4.m_171599_("Mask_r124", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-1.0F, -0.5F, -0.5F, 2.225F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(2.7634F, 0.2224F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        mask4.m_171599_("Mask_r125", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(2.1478F, 0.3444F, 0.9315F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0692F, -0.2527F, -0.2706F));

        mask4.m_171599_("Mask_r126", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(1.1259F, 0.3624F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask4.m_171599_("Mask_r127", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(0.6197F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, -0.2595F, 0.1355F));

        mask4.m_171599_("Mask_r128", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(0.53F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0006F, -0.0129F, 0.0022F, -0.1309F, -0.2618F, 0.0F));

        mask4.m_171599_("Mask_r129", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-3.5314F, -5.39F, 0.5627F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F))
        .m_171514_(0, 97).m_171488_(-4.38F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.2618F, 0.0F));

        mask4.m_171599_("Mask_r130", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(0.9314F, -5.39F, 0.5627F, 2.6F, 1.0F, 1.0F, new CubeDeformation(0.1F))
        .m_171514_(0, 97).m_171488_(0.58F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, -0.2618F, 0.0F));

        mask4.m_171599_("Mask_r131", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -4.7276F, 2.1926F, -0.4625F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r132", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.5018F, -4.5531F, 0.49F, 1.0F, 2.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.0F, 0.0F));

        mask4.m_171599_("Mask_r133", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(5.3498F, -1.2142F, 0.5627F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0373F, -0.3372F, -0.8206F));

        mask4.m_171599_("Mask_r134", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-6.3498F, -1.2142F, 0.5627F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0373F, 0.3372F, 0.8206F));

        // horn and horn2 are box-less groups at mask4's origin holding two small pieces each.
        // horn_r1 mirrors into horn_r3 by -(1.58 + 1) = -2.58. A -0.1 or -0.2 deformation slightly
        // shrinks these 1-wide boxes.
        PartDefinition horn = mask4.m_171599_("horn", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        horn.m_171599_("horn_r1", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(1.58F, -3.8165F, -0.3623F, 1.0F, 1.0F, 1.15F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, -0.2618F, 0.0F));

        horn.m_171599_("horn_r2", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5F, -0.65F, -0.35F, 1.0F, 1.0F, 1.15F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.0222F, -3.4082F, 0.4893F, -0.5716F, -0.2618F, 0.0F));

        PartDefinition horn2 = mask4.m_171599_("horn2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        horn2.m_171599_("horn_r3", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-2.58F, -3.8165F, -0.3623F, 1.0F, 1.0F, 1.15F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.2618F, 0.0F));

        horn2.m_171599_("horn_r4", CubeListBuilder.m_171558_().m_171514_(0, 98).m_171488_(-0.5F, -0.65F, -0.35F, 1.0F, 1.0F, 1.15F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-2.0222F, -3.4082F, 0.4893F, -0.5716F, 0.2618F, 0.0F));

        // teeth2 sits at y 26.725, so relative to Head its pivot is -2 + 26.725 = 24.725, matching
        // the speed teeth despite the different lift of this branch.
        PartDefinition teeth2 = mask2.m_171599_("teeth2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 26.725F, 0.0F));

        PartDefinition bone22 = teeth2.m_171599_("bone22", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.5386F, 10.9159F, 5.8402F));

        bone22.m_171599_("cube_r107", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone22.m_171599_("cube_r108", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone23 = teeth2.m_171599_("bone23", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.5386F, 10.9159F, 5.8402F));

        bone23.m_171599_("cube_r109", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone23.m_171599_("cube_r110", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone24 = teeth2.m_171599_("bone24", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.0886F, 10.9159F, 5.6652F));

        bone24.m_171599_("cube_r111", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone24.m_171599_("cube_r112", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone25 = teeth2.m_171599_("bone25", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0886F, 10.9159F, 5.6652F));

        bone25.m_171599_("cube_r113", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone25.m_171599_("cube_r114", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone26 = teeth2.m_171599_("bone26", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.7136F, 10.9159F, 5.4902F));

        bone26.m_171599_("cube_r115", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone26.m_171599_("cube_r116", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone27 = teeth2.m_171599_("bone27", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.7136F, 10.9159F, 5.4902F));

        bone27.m_171599_("cube_r117", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone27.m_171599_("cube_r118", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone28 = teeth2.m_171599_("bone28", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.4136F, 10.9159F, 5.2152F));

        bone28.m_171599_("cube_r119", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone28.m_171599_("cube_r120", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        // bone29 is the rotated centre tooth. Its cube pivots are the speed mask's bone70 values
        // shifted by +1 in x (-2.9553 against -3.9553, 0.1443 against -0.8557), since teeth2 has
        // no x shift to undo.
        PartDefinition bone29 = teeth2.m_171599_("bone29", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.0833F, -25.9102F, -5.9672F, -0.0107F, 0.266F, -0.0407F));

        bone29.m_171599_("cube_r121", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-2.9553F, 36.1011F, 11.2574F, 0.6055F, -1.0021F, -0.4416F));

        bone29.m_171599_("cube_r122", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.1443F, -1.0138F, -0.0445F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone30 = teeth2.m_171599_("bone30", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.4136F, 10.9159F, 5.2152F));

        bone30.m_171599_("cube_r123", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone30.m_171599_("cube_r124", CubeListBuilder.m_171558_().m_171514_(0, 97).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        mask2.m_171599_("bone31", CubeListBuilder.m_171558_(), PartPose.m_171419_(-0.4026F, -5.9144F, -0.5F));

        // poison_mask hangs its pieces straight from Head at a zero pose, without the armorHead
        // and mask chain the other masks use. Head_r1 chains three boxes, each after its own
        // m_171514_ call, so each box keeps its own offset pair.
        PartDefinition poison_mask = Head.m_171599_("poison_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        poison_mask.m_171599_("Head_r1", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(0.0F, -0.875F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 89).m_171488_(0.0F, -1.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 79).m_171488_(-1.0F, -2.5F, -0.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.744F, -0.9988F, -4.3566F, 0.0611F, 0.1745F, 0.0F));

        // Head_r2 mirrors Head_r1 at pivot x ±2.744 with the yaw flipped. Only its first box is
        // bracketed by m_171480_ and m_171555_(false). The mirrored box positions still follow
        // -(x0 + w): for example, -(0.0 + 1) = -1.0.
        poison_mask.m_171599_("Head_r2", CubeListBuilder.m_171558_().m_171514_(0, 79).m_171480_().m_171488_(-1.0F, -2.5F, -0.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false)
        .m_171514_(0, 89).m_171488_(-1.0F, -0.875F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 89).m_171488_(-1.0F, -1.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.744F, -0.9988F, -4.3566F, 0.0611F, -0.1745F, 0.0F));

        poison_mask.m_171599_("Head_r3", CubeListBuilder.m_171558_().m_171514_(7, 89).m_171480_().m_171488_(-1.225F, 0.55F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(2.0128F, -4.0681F, -4.6728F, 0.0611F, -0.1745F, 0.0F));

        // Head_r4 and Head_r6 carry four mirrored boxes each: -1.225 with width 1 maps to 0.225,
        // -0.225 with width 2 maps to -1.775, and 1.775 with width 1 maps to -2.775. The pivot x
        // is ±2 and the yaw is ±0.1745. In Head_r4, the first three boxes are bracketed as in
        // Head_r2.
        poison_mask.m_171599_("Head_r4", CubeListBuilder.m_171558_().m_171514_(7, 79).m_171480_().m_171488_(-1.225F, -3.45F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false)
        .m_171514_(0, 82).m_171480_().m_171488_(-0.225F, -4.425F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false)
        .m_171514_(7, 84).m_171480_().m_171488_(1.775F, -3.925F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false)
        .m_171514_(0, 89).m_171488_(1.775F, -1.275F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.0F, -4.0F, -4.6F, -0.0742F, -0.1745F, 0.0F));

        poison_mask.m_171599_("Head_r5", CubeListBuilder.m_171558_().m_171514_(7, 89).m_171488_(0.225F, 0.55F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.0128F, -4.0681F, -4.6728F, 0.0611F, 0.1745F, 0.0F));

        poison_mask.m_171599_("Head_r6", CubeListBuilder.m_171558_().m_171514_(7, 79).m_171488_(0.225F, -3.45F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 89).m_171488_(-2.775F, -1.275F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(7, 84).m_171488_(-2.775F, -3.925F, -0.5F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 82).m_171488_(-1.775F, -4.425F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.0F, -4.0F, -4.6F, -0.0742F, 0.1745F, 0.0F));

        // Head_r7 and Head_r8 are centred 2-wide pieces whose pivots sit far forward at z about
        // -11.3, while their boxes start 6.1 back. With only a pitch rotation, this leaves them on
        // the centre line.
        poison_mask.m_171599_("Head_r7", CubeListBuilder.m_171558_().m_171514_(0, 68).m_171488_(-1.0F, -2.925F, 6.1F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -0.1812F, -11.3324F, 0.0611F, 0.0F, 0.0F));

        poison_mask.m_171599_("Head_r8", CubeListBuilder.m_171558_().m_171514_(0, 74).m_171488_(-1.0F, -2.925F, 6.1F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -4.0F, -11.5F, -0.0742F, 0.0F, 0.0F));

        // mask17 and mask18 mirror each other: pivot x ±2, yaw ∓0.2182 and roll ±0.5672. Each
        // child pair repeats that sign pattern, for example mask_r135 at box -1.6552 against
        // mask_r148 at -(-1.6552 + 1) = 0.6552.
        PartDefinition mask17 = poison_mask.m_171599_("mask17", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.0F, -6.0F, -4.5F, 0.0F, -0.2182F, 0.5672F));

        mask17.m_171599_("mask_r135", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-1.6552F, -0.9081F, -0.7926F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.2853F, 5.8375F, -0.4281F, 0.0122F, -0.0227F, -2.6395F));

        mask17.m_171599_("mask_r136", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-1.964F, 0.2729F, -0.7926F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.2853F, 5.8375F, -0.4281F, 0.0208F, -0.0152F, -3.0846F));

        mask17.m_171599_("mask_r137", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.5F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.5022F, -1.5649F, -0.0005F, 0.1824F, -0.0757F, 2.9707F));

        mask17.m_171599_("mask_r138", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -5.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.693F, -6.1764F, 1.12F, 0.1968F, 0.0148F, 2.5079F));

        mask17.m_171599_("mask_r139", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -4.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.7552F, -4.7228F, 0.9865F, 0.1758F, 0.0901F, 2.1129F));

        mask17.m_171599_("mask_r140", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.9999F, -2.8712F, 0.6987F, 0.1046F, 0.1676F, 1.5727F));

        mask17.m_171599_("mask_r141", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.532F, -2.1872F, 0.5332F, 0.0024F, 0.1973F, 1.0231F));

        mask17.m_171599_("mask_r142", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.2096F, -2.1881F, 0.4991F, -0.0869F, 0.1774F, 0.5526F));

        mask17.m_171599_("mask_r143", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.3532F, -3.0746F, -0.8651F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6468F, 1.0746F, 0.3651F, -0.1639F, 0.1104F, 0.0277F));

        // ornament2's boxes have zero depth, so each is a flat sheet. Their shared yaw of 0.0514
        // and roll of -0.2998 with varying pitch fan them out from the ornament's pivot.
        PartDefinition ornament2 = mask17.m_171599_("ornament2", CubeListBuilder.m_171558_(), PartPose.m_171419_(-4.0612F, -7.6866F, 2.9599F));

        ornament2.m_171599_("mask_r144", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -2.141F, 0.0514F, -0.2998F));

        ornament2.m_171599_("mask_r145", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -1.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.2586F, 0.853F, -0.0943F, -1.2116F, 0.0514F, -0.2998F));

        ornament2.m_171599_("mask_r146", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, 1.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0754F, 0.3443F, -0.5771F, -0.4699F, 0.0514F, -0.2998F));

        ornament2.m_171599_("mask_r147", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.3532F, -6.0746F, -0.4901F, 1.0F, 6.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.4144F, 8.7612F, -2.5949F, -0.1906F, 0.0514F, -0.2998F));

        PartDefinition mask18 = poison_mask.m_171599_("mask18", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.0F, -6.0F, -4.5F, 0.0F, 0.2182F, -0.5672F));

        mask18.m_171599_("mask_r148", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(0.6552F, -0.9081F, -0.7926F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.2853F, 5.8375F, -0.4281F, 0.0122F, 0.0227F, 2.6395F));

        mask18.m_171599_("mask_r149", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(0.964F, 0.2729F, -0.7926F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.2853F, 5.8375F, -0.4281F, 0.0208F, 0.0152F, 3.0846F));

        mask18.m_171599_("mask_r150", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.5F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.5022F, -1.5649F, -0.0005F, 0.1824F, 0.0757F, -2.9707F));

        mask18.m_171599_("mask_r151", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -5.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.693F, -6.1764F, 1.12F, 0.1968F, -0.0148F, -2.5079F));

        mask18.m_171599_("mask_r152", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -4.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.7552F, -4.7228F, 0.9865F, 0.1758F, -0.0901F, -2.1129F));

        mask18.m_171599_("mask_r153", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.9999F, -2.8712F, 0.6987F, 0.1046F, -0.1676F, -1.5727F));

        mask18.m_171599_("mask_r154", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.532F, -2.1872F, 0.5332F, 0.0024F, -0.1973F, -1.0231F));

        mask18.m_171599_("mask_r155", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.2096F, -2.1881F, 0.4991F, -0.0869F, -0.1774F, -0.5526F));

        mask18.m_171599_("mask_r156", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.6468F, -3.0746F, -0.8651F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6468F, 1.0746F, 0.3651F, -0.1639F, -0.1104F, -0.0277F));

        PartDefinition ornament3 = mask18.m_171599_("ornament3", CubeListBuilder.m_171558_(), PartPose.m_171419_(4.0612F, -7.6866F, 2.9599F));

        ornament3.m_171599_("mask_r157", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -3.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -2.141F, -0.0514F, 0.2998F));

        ornament3.m_171599_("mask_r158", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, -1.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.2586F, 0.853F, -0.0943F, -1.2116F, -0.0514F, 0.2998F));

        ornament3.m_171599_("mask_r159", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.5F, 1.0F, 0.0F, 1.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.0754F, 0.3443F, -0.5771F, -0.4699F, -0.0514F, 0.2998F));

        ornament3.m_171599_("mask_r160", CubeListBuilder.m_171558_().m_171514_(0, 89).m_171488_(-0.6468F, -6.0746F, -0.4901F, 1.0F, 6.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.4144F, 8.7612F, -2.5949F, -0.1906F, -0.0514F, 0.2998F));

        // The ice mask lifts by 1 and hangs every piece from the same pivot (0, -3.1475, -5.328),
        // so the pieces differ only in box and rotation. Most come in sets of four. Mask_r161
        // mirrors left/right into Mask_r167 (-(-3.9822 + 2) = 1.9822) and top/bottom into
        // Mask_r171 (-(-0.3637 + 4) = -3.6363), and Mask_r177 combines both flips.
        PartDefinition ice_mask = Head.m_171599_("ice_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -1.0F, 0.0F));

        ice_mask.m_171599_("Mask_r161", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-3.9822F, -0.3637F, -1.647F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.0558F, 0.4933F, -0.3952F));

        ice_mask.m_171599_("Mask_r162", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-1.8454F, 1.0507F, -1.647F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.1309F, 0.48F, 0.0F));

        ice_mask.m_171599_("Mask_r163", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-5.4285F, -0.1446F, -1.647F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.3978F, 0.3048F, -1.2284F));

        ice_mask.m_171599_("Mask_r164", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-5.4285F, 0.475F, -2.4952F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.3003F, 0.3048F, -1.2284F));

        ice_mask.m_171599_("Mask_r165", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(3.4285F, 0.475F, -2.4952F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.3003F, -0.3048F, 1.2284F));

        ice_mask.m_171599_("Mask_r166", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(3.4285F, -0.1446F, -1.647F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.3978F, -0.3048F, 1.2284F));

        ice_mask.m_171599_("Mask_r167", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(1.9822F, -0.3637F, -1.647F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.0558F, -0.4933F, 0.3952F));

        ice_mask.m_171599_("Mask_r168", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-0.1546F, 1.0507F, -1.647F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.1309F, -0.48F, 0.0F));

        ice_mask.m_171599_("Mask_r169", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-0.2096F, 0.2095F, -1.647F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.1751F, -0.4667F, -0.0969F));

        ice_mask.m_171599_("Mask_r170", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-3.7221F, 0.2082F, -1.6118F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.1751F, 0.4667F, 0.0969F));

        ice_mask.m_171599_("Mask_r171", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-3.9822F, -3.6363F, -1.647F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.0558F, 0.4933F, 0.3952F));

        ice_mask.m_171599_("Mask_r172", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-1.8454F, -4.0507F, -1.647F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.1309F, 0.48F, 0.0F));

        ice_mask.m_171599_("Mask_r173", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-5.4285F, -1.8554F, -1.647F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.3978F, 0.3048F, 1.2284F));

        ice_mask.m_171599_("Mask_r174", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-5.4285F, -1.475F, -2.4952F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.3003F, 0.3048F, 1.2284F));

        ice_mask.m_171599_("Mask_r175", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(3.4285F, -1.475F, -2.4952F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.3003F, -0.3048F, -1.2284F));

        ice_mask.m_171599_("Mask_r176", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(3.4285F, -1.8554F, -1.647F, 2.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.3978F, -0.3048F, -1.2284F));

        ice_mask.m_171599_("Mask_r177", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(1.9822F, -3.6363F, -1.647F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, 0.0558F, -0.4933F, -0.3952F));

        ice_mask.m_171599_("Mask_r178", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-0.1546F, -4.0507F, -1.647F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.1309F, -0.48F, 0.0F));

        ice_mask.m_171599_("Mask_r179", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-0.2096F, -1.2095F, -1.647F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.1751F, -0.4667F, 0.0969F));

        ice_mask.m_171599_("Mask_r180", CubeListBuilder.m_171558_().m_171514_(0, 61).m_171488_(-3.7221F, -1.2082F, -1.6118F, 4.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, -3.1475F, -5.328F, -0.1751F, 0.4667F, -0.0969F));

        // wind_mask and armorHead6 are box-less groups at a zero pose, so mask19's boxes are
        // placed directly relative to Head.
        PartDefinition wind_mask = Head.m_171599_("wind_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition armorHead6 = wind_mask.m_171599_("armorHead6", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // mask19's eight boxes share one pose. The six side strips form mirrored pairs (3.9731
        // with width 1 maps to -4.9731) in three bands at y -6.275 (1 tall), -4.55 (1.225) and
        // -2.775 (1.225). The last two boxes sit in front at z -7 to -5.
        PartDefinition mask19 = armorHead6.m_171599_("mask19", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(3.9731F, -6.275F, -3.0542F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(3.9731F, -4.55F, -3.0542F, 1.0F, 1.225F, 3.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(3.9731F, -2.775F, -3.0542F, 1.0F, 1.225F, 2.125F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-4.9731F, -2.775F, -3.0542F, 1.0F, 1.225F, 2.125F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-4.9731F, -4.55F, -3.0542F, 1.0F, 1.225F, 3.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-4.9731F, -6.275F, -3.0542F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-2.0F, -8.675F, -7.0F, 4.0F, 4.025F, 2.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-2.0F, -4.8F, -7.0F, 4.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // cube_r125 and cube_r138 form a mirrored pair above the front boxes: -(-0.291 + 3) =
        // -2.709, with the pivot x at ±1.6831 and the yaw of ±0.3908 and roll of ±0.0567 flipped.
        mask19.m_171599_("cube_r125", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-0.291F, -0.1371F, -1.5066F, 3.0F, 2.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6831F, -8.5614F, -5.4967F, -0.0129F, -0.3908F, 0.0567F));

        mask19.m_171599_("cube_r126", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(1.3425F, -0.4067F, -1.8824F, 2.625F, 2.775F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.0629F, -2.2115F, -5.3276F, 0.2704F, -0.3915F, -0.052F));

        mask19.m_171599_("cube_r127", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-3.9675F, -0.4067F, -1.8824F, 2.625F, 2.775F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0629F, -2.2115F, -5.3276F, 0.2704F, 0.3915F, 0.052F));

        mask19.m_171599_("mask_r181", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.0F, -1.7935F, -1.2211F, 4.0F, 4.4F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -2.3837F, -5.3564F, 0.2618F, 0.0F, 0.0F));

        mask19.m_171599_("cube_r128", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(1.3425F, -2.0817F, -1.8824F, 2.625F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.0616F, -2.2357F, -5.3338F, 0.2704F, -0.3915F, -0.052F));

        mask19.m_171599_("cube_r129", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-0.291F, -1.2621F, -1.5066F, 2.75F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6767F, -4.4366F, -5.4982F, -0.0129F, -0.3908F, 0.0567F));

        mask19.m_171599_("cube_r130", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-3.9675F, -2.0817F, -1.8824F, 2.625F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0616F, -2.2357F, -5.3338F, 0.2704F, 0.3915F, 0.052F));

        mask19.m_171599_("cube_r131", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(2.9675F, -1.2817F, -1.8824F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.059F, -2.2841F, -5.3462F, 0.2704F, -0.3915F, -0.052F));

        mask19.m_171599_("cube_r132", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(1.359F, -0.2621F, -1.5066F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6831F, -4.5614F, -5.4967F, -0.0129F, -0.3908F, 0.0567F));

        mask19.m_171599_("cube_r133", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(1.459F, -1.7621F, -1.5066F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6961F, -4.8111F, -5.4937F, -0.0129F, -0.3908F, 0.0567F));

        mask19.m_171599_("cube_r134", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-3.9675F, -1.2817F, -1.8824F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.059F, -2.2841F, -5.3462F, 0.2704F, 0.3915F, 0.052F));

        mask19.m_171599_("cube_r135", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.459F, -1.7621F, -1.5066F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6961F, -4.8111F, -5.4937F, -0.0129F, 0.3908F, -0.0567F));

        mask19.m_171599_("cube_r136", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.459F, -1.2621F, -1.5066F, 2.75F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6767F, -4.4366F, -5.4982F, -0.0129F, 0.3908F, -0.0567F));

        mask19.m_171599_("cube_r137", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.359F, -0.2621F, -1.5066F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6831F, -4.5614F, -5.4967F, -0.0129F, 0.3908F, -0.0567F));

        mask19.m_171599_("cube_r138", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.709F, -0.1371F, -1.5066F, 3.0F, 2.25F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6831F, -8.5614F, -5.4967F, -0.0129F, 0.3908F, -0.0567F));

        // cube_r139 and cube_r140 have only a yaw, so their y values add straight to the pivot.
        // cube_r139's boxes land at -4.4125 + -1.8625 = -6.275, then -4.55 and -2.775. cube_r140
        // reaches the same three bands from a pivot at y -2.2375 (-2.2375 + -4.0375 = -6.275),
        // which lines both up with mask19's own strips.
        mask19.m_171599_("cube_r139", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-0.5F, -1.8625F, -2.5F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-0.5F, -0.1375F, -2.5F, 1.0F, 1.225F, 2.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-0.5F, 1.6375F, -2.5F, 1.0F, 1.225F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.6466F, -4.4125F, -2.4269F, 0.0F, -0.3054F, 0.0F));

        mask19.m_171599_("cube_r140", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-0.5F, -0.5375F, -2.5F, 1.0F, 1.225F, 2.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-0.5F, -2.3125F, -2.5F, 1.0F, 1.225F, 2.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 53).m_171488_(-0.5F, -4.0375F, -2.5F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.6466F, -2.2375F, -2.4269F, 0.0F, 0.3054F, 0.0F));

        // mask20 is pitched by -0.2182 at the top front of mask19. Its three pieces share the
        // pivot (0, -1.1866, 1.2246). cube_r141 and cube_r142 mirror each other: -(-4.3698 + 3) =
        // 1.3698.
        PartDefinition mask20 = mask19.m_171599_("mask20", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -8.675F, -6.2703F, -0.2182F, 0.0F, 0.0F));

        mask20.m_171599_("mask_r182", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.0F, 0.0F, -1.249F, 4.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.1866F, 1.2246F, -0.4058F, 0.0F, 0.0F));

        mask20.m_171599_("cube_r141", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-4.3698F, 0.0F, -1.9192F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.1866F, 1.2246F, -0.4353F, 0.3593F, -0.1621F));

        mask20.m_171599_("cube_r142", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(1.3698F, 0.0F, -1.9192F, 3.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.1866F, 1.2246F, -0.4353F, -0.3593F, 0.1621F));

        // bone73's -1.45 z shift moves its 1-deep box from z -5 to -4 out to -6.45 to -5.45, in
        // front of the head box.
        PartDefinition bone73 = armorHead6.m_171599_("bone73", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.0F, -8.0F, -5.0F, 4.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(0.0F, 0.0F, -1.45F));

        // cube_r143 and cube_r144 mirror each other: -(-2.0 + 2) = 0. The pivot x is ±3.4758 and
        // the yaw is ∓0.528.
        bone73.m_171599_("cube_r143", CubeListBuilder.m_171558_().m_171514_(0, 47).m_171488_(-2.0F, -2.0F, -0.5F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.4758F, -6.0F, -3.5605F, 0.0F, -0.528F, 0.0F));

        bone73.m_171599_("cube_r144", CubeListBuilder.m_171558_().m_171514_(0, 47).m_171488_(0.0F, -2.0F, -0.5F, 2.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.4758F, -6.0F, -3.5605F, 0.0F, 0.528F, 0.0F));

        // bone74 is pitched by 0.2574 under bone73, so its children tilt with it. cube_r145 and
        // cube_r146 mirror each other: -(0.25 + 1.75) = -2.0.
        PartDefinition bone74 = bone73.m_171599_("bone74", CubeListBuilder.m_171558_().m_171514_(0, 53).m_171488_(-2.0F, -2.1353F, -0.2552F, 4.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -2.0F, -4.2095F, 0.2574F, 0.0F, 0.0F));

        bone74.m_171599_("cube_r145", CubeListBuilder.m_171558_().m_171514_(0, 47).m_171488_(0.25F, -2.0F, -0.5F, 1.75F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-3.4758F, -0.1353F, 1.1843F, 0.0F, 0.528F, 0.0F));

        bone74.m_171599_("cube_r146", CubeListBuilder.m_171558_().m_171514_(0, 47).m_171488_(-2.0F, -2.0F, -0.5F, 1.75F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(3.4758F, -0.1353F, 1.1843F, 0.0F, -0.528F, 0.0F));

        // light_mask adds no offset. mask22 takes the face pieces forward and up to (0, -5.7114,
        // -5.9212) with a slight pitch, and top holds the crown pieces.
        PartDefinition light_mask = Head.m_171599_("light_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition mask22 = light_mask.m_171599_("mask22", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -5.7114F, -5.9212F, -0.0218F, 0.0F, 0.0F));

        // Mask_r183 mirrors into Mask_r190: -(-1.6008 + 1) = 0.6008. The pivot x is ±2.2481 and
        // yaw and roll flip. The other Mask_r184 to r196 pieces pair up the same way, for example
        // -(-2.5 + 2) = 0.5 for Mask_r189 and Mask_r196.
        mask22.m_171599_("Mask_r183", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.6008F, 2.3261F, 1.1326F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.2481F, -1.3674F, -0.646F, 0.2164F, -0.1535F, -0.0336F));

        mask22.m_171599_("Mask_r184", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.6008F, 2.6011F, -2.8674F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3196F, -1.809F, 0.2212F, 0.0627F, -0.3578F, -0.0813F));

        mask22.m_171599_("Mask_r185", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.6008F, 2.3261F, 0.1326F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.106F, -1.449F, -0.2702F, 0.2285F, -0.3578F, -0.0813F));

        mask22.m_171599_("Mask_r186", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.3508F, -0.4989F, -1.1174F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3151F, -1.4355F, -0.0888F, 0.4683F, 0.1042F, -1.1001F));

        mask22.m_171599_("Mask_r187", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.3508F, -0.4989F, -1.4424F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.1256F, -1.7651F, -0.1671F, 0.5122F, 0.4129F, -0.9308F));

        mask22.m_171599_("Mask_r188", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5008F, -0.4989F, -3.9174F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.3196F, -1.809F, 0.2212F, 0.6234F, 0.6936F, -0.7217F));

        mask22.m_171599_("Mask_r189", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-2.5F, -0.4415F, -3.4228F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0851F, -1.9596F, -0.7106F, 0.8647F, 0.1705F, -0.1437F));

        mask22.m_171599_("Mask_r190", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.6008F, 2.3261F, 1.1326F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2481F, -1.3674F, -0.646F, 0.2164F, 0.1535F, 0.0336F));

        mask22.m_171599_("Mask_r191", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.6008F, 2.6011F, -2.8674F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3196F, -1.809F, 0.2212F, 0.0627F, 0.3578F, 0.0813F));

        mask22.m_171599_("Mask_r192", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.6008F, 2.3261F, 0.1326F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.106F, -1.449F, -0.2702F, 0.2285F, 0.3578F, 0.0813F));

        mask22.m_171599_("Mask_r193", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.3508F, -0.4989F, -1.1174F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3151F, -1.4355F, -0.0888F, 0.4683F, -0.1042F, 1.1001F));

        mask22.m_171599_("Mask_r194", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.3508F, -0.4989F, -1.4424F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.1256F, -1.7651F, -0.1671F, 0.5122F, -0.4129F, 0.9308F));

        mask22.m_171599_("Mask_r195", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.4992F, -0.4989F, -3.9174F, 1.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.3196F, -1.809F, 0.2212F, 0.6234F, -0.6936F, 0.7217F));

        mask22.m_171599_("Mask_r196", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(0.5F, -0.4415F, -3.4228F, 2.0F, 1.0F, 5.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.0851F, -1.9596F, -0.7106F, 0.8647F, -0.1705F, 0.1437F));

        // bone75 and bone76 are a mirrored pair of rotated groups at x ±1.3501. Their first
        // children map by -(-0.7895 + 1) = -0.2105. bone77 and bone78 repeat the pattern lower and
        // further forward.
        PartDefinition bone75 = mask22.m_171599_("bone75", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.3501F, 1.8193F, -1.5841F, 0.0699F, -0.0609F, -0.0043F));

        bone75.m_171599_("Mask_r197", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.7895F, -1.9815F, -3.234F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.45F, 0.4217F, -0.2469F, 1.0023F));

        bone75.m_171599_("Mask_r198", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.2378F, -1.9755F, -3.2364F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.45F, 0.4603F, 0.0913F, 0.3466F));

        PartDefinition bone76 = mask22.m_171599_("bone76", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.3501F, 1.8193F, -1.5841F, 0.0699F, 0.0609F, 0.0043F));

        bone76.m_171599_("Mask_r199", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.2105F, -1.9815F, -3.234F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.45F, 0.4217F, 0.2469F, -1.0023F));

        bone76.m_171599_("Mask_r200", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.7622F, -1.9755F, -3.2364F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.45F, 0.4603F, -0.0913F, -0.3466F));

        PartDefinition bone77 = mask22.m_171599_("bone77", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.3501F, 3.1193F, -3.2341F, 0.0611F, -0.0698F, 0.131F));

        bone77.m_171599_("Mask_r201", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5486F, -0.8738F, -3.2547F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.8158F, 0.8103F, -3.7686F, 0.6906F, -0.557F, 0.949F));

        bone77.m_171599_("Mask_r202", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.2378F, -1.9755F, -3.2364F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.3812F, 0.394F, -2.4453F, 0.915F, -0.0769F, 0.35F));

        bone77.m_171599_("Mask_r203", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.7895F, -1.9815F, -3.234F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5686F, 0.0431F, -0.4707F, 0.4217F, -0.2469F, 1.0023F));

        bone77.m_171599_("Mask_r204", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.2378F, -1.9755F, -3.2364F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5686F, 0.0431F, -0.4707F, 0.4603F, 0.0913F, 0.3466F));

        PartDefinition bone78 = mask22.m_171599_("bone78", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.3501F, 3.1193F, -3.2341F, 0.0611F, 0.0698F, -0.131F));

        bone78.m_171599_("Mask_r205", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.4514F, -0.8738F, -3.2547F, 1.0F, 1.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.8158F, 0.8103F, -3.7686F, 0.6906F, 0.557F, -0.949F));

        bone78.m_171599_("Mask_r206", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.7622F, -1.9755F, -3.2364F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.3812F, 0.394F, -2.4453F, 0.915F, 0.0769F, -0.35F));

        bone78.m_171599_("Mask_r207", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.2105F, -1.9815F, -3.234F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5686F, 0.0431F, -0.4707F, 0.4217F, 0.2469F, -1.0023F));

        bone78.m_171599_("Mask_r208", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.7622F, -1.9755F, -3.2364F, 2.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5686F, 0.0431F, -0.4707F, 0.4603F, -0.0913F, -0.3466F));

        // Every piece under bone79 has pivot x 0, a box from x -0.5 with width 1, and only a pitch
        // rotation, so this whole group stays centred on x = 0.
        PartDefinition bone79 = mask22.m_171599_("bone79", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 2.2921F, -6.8499F));

        bone79.m_171599_("Mask_r209", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -1.6669F, -4.6928F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -0.0724F, 0.0428F, 1.2697F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r210", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -0.6545F, -3.1019F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -0.0724F, 0.0428F, 0.9207F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r211", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -0.5343F, -2.1356F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -0.0724F, 0.0428F, 0.8639F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r212", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -0.1742F, -2.7427F, 1.0F, 1.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -1.125F, 2.175F, 0.3622F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r213", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -1.1064F, 1.2661F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.2419F, 1.6253F, 0.48F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r214", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, 0.2305F, -0.0669F, 1.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -2.1988F, 3.57F, 0.9687F, 0.0F, 0.0F));

        bone79.m_171599_("Mask_r215", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, 1.2519F, 3.4514F, 1.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -2.1988F, 3.57F, 1.2435F, 0.0F, 0.0F));

        // top shifts by x 13 and z 4, and its children's x values near -13 undo that. Mask_r224 at
        // -13 lands at x 0, z -10.227 + 4 = -6.227, while Mask_r216 and Mask_r222 land at -2.4674
        // and 2.4674, whose boxes mirror by -(-1.5 + 2) = -0.5.
        PartDefinition top = light_mask.m_171599_("top", CubeListBuilder.m_171558_(), PartPose.m_171419_(13.0F, 0.0F, 4.0F));

        top.m_171599_("Mask_r216", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-1.5F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-15.4674F, -1.9345F, -8.7821F, 0.3672F, 1.2133F, 0.154F));

        top.m_171599_("Mask_r217", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(1.1659F, -0.0169F, 0.3457F, 3.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-17.4066F, -4.0108F, -9.5316F, 0.1397F, 0.4461F, -0.1313F));

        // Mask_r218 and Mask_r221 share a pivot and mirror their boxes, -(-0.1774 + 3) = -2.8226,
        // with the yaw of ∓0.4363. Mask_r218 carries the m_171480_ and m_171555_(false) bracket
        // and Mask_r221 does not. The same split holds for Mask_r219 and Mask_r220.
        top.m_171599_("Mask_r218", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171480_().m_171488_(-0.1774F, -3.7677F, -1.523F, 3.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-13.0F, -4.0498F, -9.5127F, -0.1745F, -0.4363F, 0.0F));

        top.m_171599_("Mask_r219", CubeListBuilder.m_171558_().m_171514_(11, 37).m_171480_().m_171488_(-0.5F, -1.0F, -0.5F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)).m_171555_(false), PartPose.m_171423_(-10.1663F, -5.933F, -8.7431F, -0.3556F, -1.1017F, 0.2455F));

        top.m_171599_("Mask_r220", CubeListBuilder.m_171558_().m_171514_(11, 37).m_171488_(-1.5F, -1.0F, -0.5F, 2.0F, 3.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-15.8337F, -5.933F, -8.7431F, -0.3556F, 1.1017F, -0.2455F));

        top.m_171599_("Mask_r221", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2.8226F, -3.7677F, -1.523F, 3.0F, 4.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-13.0F, -4.0498F, -9.5127F, -0.1745F, 0.4363F, 0.0F));

        top.m_171599_("Mask_r222", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -2.5F, -0.5F, 2.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-10.5326F, -1.9345F, -8.7821F, 0.3672F, -1.2133F, -0.154F));

        top.m_171599_("Mask_r223", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-4.1659F, -0.0169F, 0.3457F, 3.0F, 5.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-8.5934F, -4.0108F, -9.5316F, 0.1397F, -0.4461F, 0.1313F));

        top.m_171599_("Mask_r224", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -2.0F, -0.5F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-13.0F, -2.1412F, -10.227F, 0.1484F, 0.0F, 0.0F));

        top.m_171599_("Mask_r225", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-0.5F, -3.5683F, 3.2469F, 1.0F, 4.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-13.0F, -5.1995F, -14.1376F, -0.1745F, 0.0F, 0.0F));

        // The dark mask chain lifts by 2, drops 0.5, then lifts by 2.0264, so the mask part pivots
        // at y -3.5264 relative to Head. The tusks and tooth groups branch off at different levels
        // of this chain.
        PartDefinition dark_mask = Head.m_171599_("dark_mask", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition armorHead = dark_mask.m_171599_("armorHead", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.0F, 0.0F));

        PartDefinition mask3 = armorHead.m_171599_("mask3", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.5F, 0.0F));

        // mask's own box is 7 wide from -3.4706, spanning -3.4706 to 3.5294. Many of its children
        // repeat the fire and speed mask geometry with the offset pair (0, 24).
        PartDefinition mask = mask3.m_171599_("mask", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-3.4706F, -1.3047F, 2.1259F, 7.0F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171419_(0.0F, -2.0264F, -7.2314F));

        mask.m_171599_("Mask_r226", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-4.38F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0006F, -0.0129F, 0.0022F, -0.1309F, 0.2618F, 0.0F));

        mask.m_171599_("Mask_r227", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-1.1259F, 0.3624F, 1.3898F, -0.5586F, 0.2595F, -0.1355F));

        mask.m_171599_("Mask_r228", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-2.3447F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, 0.2595F, -0.1355F));

        mask.m_171599_("Mask_r229", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-3.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, 0.2316F, -0.4943F));

        mask.m_171599_("Mask_r230", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(1.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.2239F, 0.1942F, -0.0015F, -0.8012F, 0.3931F, 0.3554F));

        mask.m_171599_("Mask_r231", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-2.6853F, -0.9683F, 3.5323F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.2688F, 0.1942F, -0.0015F, -0.8012F, -0.3931F, -0.3554F));

        mask.m_171599_("Mask_r232", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.4775F, 1.4425F, 3.3823F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.15F, 0.225F, -0.8727F, 0.0F, 0.0F));

        // Mask_r233 and Mask_r234 share a pivot and mirror each other: -(-0.4815 + 1) = -0.5185.
        // Their roll of ±1.1539 flips. Mask_r235 sits at the same pivot without a partner.
        mask.m_171599_("Mask_r233", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.4815F, -1.511F, -0.4901F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.0F, 0.6317F, 0.5197F, -0.0812F, 0.0537F, 1.1539F));

        mask.m_171599_("Mask_r234", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5185F, -1.511F, -0.4901F, 1.0F, 2.0F, 1.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.0F, 0.6317F, 0.5197F, -0.0812F, -0.0537F, -1.1539F));

        mask.m_171599_("Mask_r235", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.6348F, -0.3631F, -0.5204F, 1.0F, 1.0F, 1.0F, new CubeDeformation(-0.1F)), PartPose.m_171423_(0.0F, 0.6317F, 0.5197F, -0.1139F, -0.1084F, -0.7574F));

        mask.m_171599_("Mask_r236", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5F, -1.15F, -0.8F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0018F, -0.1259F, 1.1496F, -0.0698F, 0.0F, 0.0F));

        // Mask_r237 with Mask_r240, and Mask_r238 with Mask_r239, are mirrored pairs. The first
        // pair's box is centred and stays unchanged. The second maps -(-1.5 + 1) = 0.5. Pivot x,
        // yaw and roll flip in both.
        mask.m_171599_("Mask_r237", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5F, -0.5F, -0.5625F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.8249F, -2.088F, 1.1215F, -0.1141F, 0.0643F, 0.5112F));

        mask.m_171599_("Mask_r238", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.5F, -0.5F, -0.5625F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.8057F, -2.2266F, 1.1397F, -0.1272F, 0.031F, 0.238F));

        mask.m_171599_("Mask_r239", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(0.5F, -0.5F, -0.5625F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.8057F, -2.2266F, 1.1397F, -0.1272F, -0.031F, -0.238F));

        mask.m_171599_("Mask_r240", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5F, -0.5F, -0.5625F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.8249F, -2.088F, 1.1215F, -0.1141F, -0.0643F, -0.5112F));

        mask.m_171599_("Mask_r241", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5018F, -2.4988F, 0.2769F, 1.0F, 1.0F, 1.125F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.0F));

        mask.m_171599_("Mask_r242", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(2.6163F, -3.0791F, 0.9315F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.1231F, -0.2316F, 0.4943F));

        mask.m_171599_("Mask_r243", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(-2.7634F, 0.2224F, 1.836F, -0.4631F, 0.2527F, 0.2706F));

        mask.m_171599_("Mask_r244", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.0F, -0.5F, -0.5F, 2.0F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(2.7634F, 0.2224F, 1.836F, -0.4631F, -0.2527F, -0.2706F));

        mask.m_171599_("Mask_r245", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.8625F, -0.5F, -0.5F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(1.1259F, 0.3624F, 1.3898F, -0.5586F, -0.2595F, 0.1355F));

        mask.m_171599_("Mask_r246", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(0.6197F, -0.5492F, 0.9315F, 1.725F, 1.0F, 1.0F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.035F, -0.2595F, 0.1355F));

        // Mask_r247 and Mask_r248 mirror each other: -(-0.925 + 2) = -1.075. The roll is ±0.7854.
        // Mask_r247 carries the bracket, and the offset pair (0, 16) differs from the rest of this
        // mask's pieces.
        mask.m_171599_("Mask_r247", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171480_().m_171488_(-0.925F, -1.425F, -0.45F, 2.0F, 2.0F, 1.15F, new CubeDeformation(-0.1F)).m_171555_(false), PartPose.m_171423_(1.5544F, -0.8297F, 1.2009F, 0.0F, 0.0F, 0.7854F));

        mask.m_171599_("Mask_r248", CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-1.075F, -1.425F, -0.45F, 2.0F, 2.0F, 1.15F, new CubeDeformation(-0.1F)), PartPose.m_171423_(-1.5544F, -0.8297F, 1.2009F, 0.0F, 0.0F, -0.7854F));

        mask.m_171599_("Mask_r249", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(0.53F, -2.2918F, 0.6238F, 3.85F, 1.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(-0.0006F, -0.0129F, 0.0022F, -0.1309F, -0.2618F, 0.0F));

        mask.m_171599_("Mask_r250", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-4.38F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, 0.2618F, 0.0F));

        mask.m_171599_("Mask_r251", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(0.58F, -4.5415F, 0.4127F, 3.8F, 2.0F, 1.15F, new CubeDeformation(0.1F)), PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.2182F, -0.2618F, 0.0F));

        // The five tusk segments shrink toward the tip through the deformation: -0.2, -0.3, -0.4,
        // -0.5 and then -0.6 on the segment furthest out. A 2 by 3 by 2 box at -0.6 draws as 0.8
        // by 1.8 by 0.8. tusk2 mirrors tusk by -(-1.3 + 2) = -0.7.
        PartDefinition tusk = mask3.m_171599_("tusk", CubeListBuilder.m_171558_(), PartPose.m_171423_(3.6884F, -0.1672F, -5.075F, 0.0357F, 0.4262F, 0.0863F));

        tusk.m_171599_("cube_r147", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.3F, 2.85F, -0.5F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.6F)), PartPose.m_171423_(0.396F, 2.6668F, -0.9857F, -0.2471F, -0.2168F, -2.2768F));

        tusk.m_171599_("cube_r148", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.3F, 1.05F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.5F)), PartPose.m_171423_(0.7464F, 0.9047F, -1.1047F, -0.315F, -0.0901F, -1.8401F));

        tusk.m_171599_("cube_r149", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.3F, -0.075F, -0.5F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.4F)), PartPose.m_171423_(0.0749F, 0.079F, -0.8767F, -0.3235F, 0.0503F, -1.4219F));

        tusk.m_171599_("cube_r150", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.3F, -1.95F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(0.9625F, 0.4124F, -1.1781F, -0.2788F, 0.1736F, -1.028F));

        tusk.m_171599_("cube_r151", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.3F, -2.95F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.6616F, 0.5672F, -1.025F, -0.2346F, 0.2303F, -0.8083F));

        PartDefinition tusk2 = mask3.m_171599_("tusk2", CubeListBuilder.m_171558_(), PartPose.m_171423_(-3.6884F, -0.1672F, -5.075F, 0.0357F, -0.4262F, -0.0863F));

        tusk2.m_171599_("cube_r152", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.7F, 2.85F, -0.5F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.6F)), PartPose.m_171423_(-0.396F, 2.6668F, -0.9857F, -0.2471F, 0.2168F, 2.2768F));

        tusk2.m_171599_("cube_r153", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.7F, 1.05F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.5F)), PartPose.m_171423_(-0.7464F, 0.9047F, -1.1047F, -0.315F, 0.0901F, 1.8401F));

        tusk2.m_171599_("cube_r154", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.7F, -0.075F, -0.5F, 2.0F, 3.0F, 2.0F, new CubeDeformation(-0.4F)), PartPose.m_171423_(-0.0749F, 0.079F, -0.8767F, -0.3235F, -0.0503F, 1.4219F));

        tusk2.m_171599_("cube_r155", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.7F, -1.95F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.3F)), PartPose.m_171423_(-0.9625F, 0.4124F, -1.1781F, -0.2788F, -0.1736F, 1.028F));

        tusk2.m_171599_("cube_r156", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.7F, -2.95F, -0.5F, 2.0F, 2.0F, 2.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.6616F, 0.5672F, -1.025F, -0.2346F, -0.2303F, 0.8083F));

        // bone3 places two boxes and eight side pieces. cube_r161 and cube_r162 mirror each other
        // by -(-0.5 + 3) = -2.5, and cube_r158 and cube_r164 by -(-1.0 + 3) = -2.0, each with the
        // pivot x and yaw flipped.
        PartDefinition bone3 = armorHead.m_171599_("bone3", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-0.461F, 5.554F, -0.9987F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F))
        .m_171514_(0, 20).m_171488_(-0.461F, 8.079F, -0.9987F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-0.0018F, -6.754F, -5.0388F));

        bone3.m_171599_("cube_r157", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5F, -1.125F, -0.475F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.6756F, 6.4783F, 0.0702F, -0.043F, 0.2228F, -0.1924F));

        bone3.m_171599_("cube_r158", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-1.0F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.9982F, 6.554F, -0.0862F, 0.0F, 0.2269F, 0.0F));

        bone3.m_171599_("cube_r159", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(0.0F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.1422F, 8.1324F, -0.0288F, -0.1693F, -0.1518F, 0.8463F));

        bone3.m_171599_("cube_r160", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-1.0F, -0.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.1385F, 8.1324F, -0.0288F, -0.1693F, 0.1518F, -0.8463F));

        bone3.m_171599_("cube_r161", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-0.5F, 0.125F, -0.475F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.4768F, 7.5244F, -0.0013F, 0.043F, 0.2228F, 0.1924F));

        bone3.m_171599_("cube_r162", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-2.5F, 0.125F, -0.475F, 3.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.4805F, 7.5244F, -0.0013F, 0.043F, -0.2228F, -0.1924F));

        bone3.m_171599_("cube_r163", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.5F, -1.125F, -0.475F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.6793F, 6.4783F, 0.0702F, -0.043F, -0.2228F, 0.1924F));

        bone3.m_171599_("cube_r164", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-2.0F, -1.0F, -0.5F, 3.0F, 2.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.0018F, 6.554F, -0.0862F, 0.0F, -0.2269F, 0.0F));

        // The ornament holds bone, with four zero-depth sheets on the centre line, and the groups
        // side and side2. Every bone in those two groups carries copies of bone's four sheets, so
        // the sheets are defined once per bone rather than shared.
        PartDefinition ornament = armorHead.m_171599_("ornament", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.0264F, -7.2314F));

        PartDefinition bone = ornament.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -2.1773F, 0.8846F));

        bone.m_171599_("Mask_r252", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone.m_171599_("Mask_r253", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone.m_171599_("Mask_r254", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone.m_171599_("Mask_r255", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        // The side bones form a fan. bone9, bone10 and bone14 share a pivot and roll by 0.2443,
        // 0.7112 and 1.1912. bone15 and bone16 share a second pivot and roll by 1.4443 and 1.9111.
        // Each child set matches bone's, with identical boxes and poses.
        PartDefinition side = ornament.m_171599_("side", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        PartDefinition bone9 = side.m_171599_("bone9", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, 0.2443F));

        bone9.m_171599_("Mask_r256", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone9.m_171599_("Mask_r257", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone9.m_171599_("Mask_r258", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone9.m_171599_("Mask_r259", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone10 = side.m_171599_("bone10", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, 0.7112F));

        bone10.m_171599_("Mask_r260", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone10.m_171599_("Mask_r261", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone10.m_171599_("Mask_r262", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone10.m_171599_("Mask_r263", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone14 = side.m_171599_("bone14", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, 1.1912F));

        bone14.m_171599_("Mask_r264", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone14.m_171599_("Mask_r265", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone14.m_171599_("Mask_r266", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone14.m_171599_("Mask_r267", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone15 = side.m_171599_("bone15", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.525F, -1.1273F, 1.0096F, 0.013F, 0.0017F, 1.4443F));

        bone15.m_171599_("Mask_r268", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone15.m_171599_("Mask_r269", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone15.m_171599_("Mask_r270", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone15.m_171599_("Mask_r271", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone16 = side.m_171599_("bone16", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.525F, -1.1273F, 1.0096F, 0.0124F, -0.0043F, 1.9111F));

        bone16.m_171599_("Mask_r272", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone16.m_171599_("Mask_r273", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone16.m_171599_("Mask_r274", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone16.m_171599_("Mask_r275", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-1.4982F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition side2 = ornament.m_171599_("side2", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 0.0F, 0.0F));

        // side2 mirrors side. The pivot x and roll change sign, and the boxes map by the mirror
        // rule: -(-1.5 + 2) = -0.5 and -(-1.4982 + 2) = -0.5018. Each child's pivot x is negated
        // too, and the pitch-only child rotations stay as they are.
        PartDefinition bone17 = side2.m_171599_("bone17", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, -0.2443F));

        bone17.m_171599_("Mask_r276", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone17.m_171599_("Mask_r277", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone17.m_171599_("Mask_r278", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone17.m_171599_("Mask_r279", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone18 = side2.m_171599_("bone18", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, -0.7112F));

        bone18.m_171599_("Mask_r280", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone18.m_171599_("Mask_r281", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone18.m_171599_("Mask_r282", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone18.m_171599_("Mask_r283", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone19 = side2.m_171599_("bone19", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.25F, -2.1773F, 0.8846F, 0.0F, 0.0F, -1.1912F));

        bone19.m_171599_("Mask_r284", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone19.m_171599_("Mask_r285", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone19.m_171599_("Mask_r286", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone19.m_171599_("Mask_r287", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone20 = side2.m_171599_("bone20", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.525F, -1.1273F, 1.0096F, 0.013F, -0.0017F, -1.4443F));

        bone20.m_171599_("Mask_r288", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone20.m_171599_("Mask_r289", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone20.m_171599_("Mask_r290", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone20.m_171599_("Mask_r291", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        PartDefinition bone21 = side2.m_171599_("bone21", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.525F, -1.1273F, 1.0096F, 0.0124F, 0.0043F, -1.9111F));

        bone21.m_171599_("Mask_r292", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5F, -4.5531F, 0.315F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 2.6523F, -0.8846F, -0.2182F, 0.0F, 0.0F));

        bone21.m_171599_("Mask_r293", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, 0.4525F, -0.2627F, 2.0F, 1.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -2.9625F, 1.2123F, -0.3971F, 0.0F, 0.0F));

        bone21.m_171599_("Mask_r294", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -1.4842F, -0.0876F, 2.0F, 2.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.0239F, 1.1578F, -0.5978F, 0.0F, 0.0F));

        bone21.m_171599_("Mask_r295", CubeListBuilder.m_171558_().m_171514_(8, 20).m_171488_(-0.5018F, -4.4842F, -0.0876F, 2.0F, 3.0F, 0.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.4982F, -3.159F, 0.9675F, -0.7549F, 0.0F, 0.0F));

        // teeth sits at y 26.725, so after armorHead's -2 its pivot is 24.725 relative to Head.
        // This set has fewer teeth, and its outermost pair is at z 5.3902 rather than 5.2152.
        PartDefinition teeth = armorHead.m_171599_("teeth", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 26.725F, 0.0F));

        PartDefinition bone13 = teeth.m_171599_("bone13", CubeListBuilder.m_171558_(), PartPose.m_171419_(1.0886F, 10.9159F, 5.6652F));

        bone13.m_171599_("cube_r165", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone13.m_171599_("cube_r166", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone7 = teeth.m_171599_("bone7", CubeListBuilder.m_171558_(), PartPose.m_171419_(-1.0886F, 10.9159F, 5.6652F));

        bone7.m_171599_("cube_r167", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone7.m_171599_("cube_r168", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        // bone2 and bone8 are mirrored rotated teeth at x ∓2.5417 with yaw ±0.1833. bone12 and
        // bone6 repeat the pair closer in. bone5 is the single rotated centre tooth. Their y of
        // -25.9102 brings them to about 0.81 below teeth's parent.
        PartDefinition bone2 = teeth.m_171599_("bone2", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.5417F, -25.9102F, -5.1922F, 0.0F, 0.1833F, 0.0F));

        bone2.m_171599_("cube_r169", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.9553F, 36.1011F, 11.2574F, 0.6055F, 1.0021F, 0.4416F));

        bone2.m_171599_("cube_r170", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.1443F, -1.0138F, -0.0445F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone8 = teeth.m_171599_("bone8", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.5417F, -25.9102F, -5.1922F, 0.0F, -0.1833F, 0.0F));

        bone8.m_171599_("cube_r171", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-2.9553F, 36.1011F, 11.2574F, 0.6055F, -1.0021F, -0.4416F));

        bone8.m_171599_("cube_r172", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.1443F, -1.0138F, -0.0445F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone12 = teeth.m_171599_("bone12", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.2417F, -25.9102F, -5.4672F, 0.0F, -0.0742F, 0.0F));

        bone12.m_171599_("cube_r173", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(2.9553F, 36.1011F, 11.2574F, 0.6055F, 1.0021F, 0.4416F));

        bone12.m_171599_("cube_r174", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-0.1443F, -1.0138F, -0.0445F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone6 = teeth.m_171599_("bone6", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.2417F, -25.9102F, -5.4672F, 0.0F, 0.0742F, 0.0F));

        bone6.m_171599_("cube_r175", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-2.9553F, 36.1011F, 11.2574F, 0.6055F, -1.0021F, -0.4416F));

        bone6.m_171599_("cube_r176", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.1443F, -1.0138F, -0.0445F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone11 = teeth.m_171599_("bone11", CubeListBuilder.m_171558_(), PartPose.m_171419_(2.4136F, 10.9159F, 5.3902F));

        bone11.m_171599_("cube_r177", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.625F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, 1.0021F, 0.4416F));

        bone11.m_171599_("cube_r178", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.525F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-3.0996F, -37.8399F, -11.0769F, -0.6055F, 1.0021F, -0.4416F));

        PartDefinition bone4 = teeth.m_171599_("bone4", CubeListBuilder.m_171558_(), PartPose.m_171419_(-2.4136F, 10.9159F, 5.3902F));

        bone4.m_171599_("cube_r179", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.0F, -0.725F, 0.225F, 0.6055F, -1.0021F, -0.4416F));

        bone4.m_171599_("cube_r180", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(3.0996F, -37.8399F, -11.0769F, -0.6055F, -1.0021F, 0.4416F));

        PartDefinition bone5 = teeth.m_171599_("bone5", CubeListBuilder.m_171558_(), PartPose.m_171423_(-0.0083F, -25.9102F, -5.7672F, 0.0147F, 0.2964F, -0.0065F));

        bone5.m_171599_("cube_r181", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.375F, -38.1875F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(-2.9553F, 36.1011F, 11.2574F, 0.6055F, -1.0021F, -0.4416F));

        bone5.m_171599_("cube_r182", CubeListBuilder.m_171558_().m_171514_(0, 24).m_171488_(-0.475F, -0.6125F, -0.3F, 1.0F, 1.825F, 1.0F, new CubeDeformation(-0.2F)), PartPose.m_171423_(0.1443F, -1.0138F, -0.0445F, -0.6055F, -1.0021F, 0.4416F));

        // RightArm pivots at x -5, and its box from -3 with width 4 spans -8 to -4 in model space.
        // LeftArm pivots at +5, and its box from -(-3 + 4) = -1 spans 4 to 8. Together they flank
        // the body's -4 to 4 without overlapping it.
        partdefinition.m_171599_("RightArm", CubeListBuilder.m_171558_().m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));

        partdefinition.m_171599_("LeftArm", CubeListBuilder.m_171558_().m_171514_(32, 48).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(5.0F, 2.0F, 0.0F));

        // Both legs pivot at y 12, the bottom face of the body box, and run 12 units down from
        // there. With pivots at x ±2 and boxes from -2 to 2, they cover -4 to 0 and 0 to 4, the
        // full width of the body.
        partdefinition.m_171599_("RightLeg", CubeListBuilder.m_171558_().m_171514_(77, 73).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(-2.0F, 12.0F, 0.0F));

        partdefinition.m_171599_("LeftLeg", CubeListBuilder.m_171558_().m_171514_(94, 51).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.0F)), PartPose.m_171419_(2.0F, 12.0F, 0.0F));

        // The mesh is wrapped with a 128 by 128 size. Every offset pair used above stays below 128
        // in both directions, with the highest near (124, 0) and (120, 124).
        return LayerDefinition.m_171565_(meshdefinition, 128, 128);
    }

    /**
     * The body is empty, so the animation hook moves no part from frame to frame and ignores limb
     * swing, age and head yaw and pitch. Each part keeps the pivot and rotation given in
     * createBodyLayer, apart from any change made to the public parts from outside this class.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        
    }

    /**
     * Draws the six top-level parts in a fixed order, passing the same pose stack, vertex
     * consumer, light, overlay and colour to each. No per-part tint or transform is added here, so
     * every box, including every mask piece, is drawn with the caller's colour and alpha.
     */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        Body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        // The mask subtrees have no field of their own, so this call on Head is the only place in
        // the class where they are drawn. This class never changes which of the nine groups is
        // shown.
        Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        // The arms and legs are drawn last, after the head and its masks, each with the unchanged
        // arguments and its own pivot from the layer definition.
        RightArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        LeftArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        RightLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
        LeftLeg.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
