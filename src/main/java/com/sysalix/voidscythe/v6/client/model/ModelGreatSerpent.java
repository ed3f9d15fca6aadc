/*
 * Builds a fixed-pose entity model from many textured cubes and draws it. createBodyLayer
 * describes every part, pose and cube against a 64 by 64 texture. The constructor reads a
 * ModelPart root holding those parts and keeps the seventeen top-level parts, looking each one up
 * by the name it was added under. The render override draws those seventeen parts in field order,
 * and each carries its own children, using the caller's pose stack, light, overlay and colour. The
 * animation override is empty, so nothing here changes any pose after construction.
 */
package com.sysalix.voidscythe.v6.client.model;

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
 * Only the seventeen top-level parts are kept as fields. The cubes nested under them are reached
 * through their parent when it is drawn, so none of the child names appear outside
 * createBodyLayer.
 */
public class ModelGreatSerpent extends EntityModel {
   /**
    * Pairs the namespaced id voidscythe:model_great_serpent with the layer name main. Keeping both
    * strings in this one constant lets other code refer to this layer without repeating them.
    */
   public static final ModelLayerLocation LAYER_LOCATION = new ModelLayerLocation(
      new ResourceLocation("voidscythe", "model_great_serpent"), "main"
   );
   /**
    * The ten fields bone24 through bone8 each hold a part whose pose pitches it about X by between
    * -1.5271 and -1.7453 radians, about -87.5 to -100 degrees. Each of these parts owns one cube
    * of its own plus five child parts of one cube each. All ten are final and assigned once, in
    * the constructor.
    */
   public final ModelPart bone24;
   public final ModelPart bone19;
   public final ModelPart bone15;
   public final ModelPart bone14;
   public final ModelPart bone13;
   public final ModelPart bone12;
   public final ModelPart bone11;
   public final ModelPart bone10;
   public final ModelPart bone9;
   public final ModelPart bone8;
   /**
    * cube_r195 to cube_r199 sit directly under the root, not under a bone part, so each needs its
    * own field and its own draw call. All five share the pose offset Y of -73.5.
    */
   public final ModelPart cube_r195;
   public final ModelPart cube_r196;
   public final ModelPart cube_r197;
   public final ModelPart cube_r198;
   public final ModelPart cube_r199;
   /**
    * bone has no cube of its own. Its only content is the child bone6_r1, so drawing this field is
    * what draws that child.
    */
   public final ModelPart bone;
   /**
    * Head is likewise an empty pivot. All 69 child parts, Head_r1 through Head_r69, hang under it
    * and are drawn through this one field.
    */
   public final ModelPart Head;

   /**
    * root must hold a child under each of the seventeen names below, spelled exactly as in
    * createBodyLayer, including the capital H in Head. Only top-level names are looked up here.
    * Child names such as cube_r245 were added to bone24 and its siblings, not to the root, so they
    * are never fetched.
    */
   public ModelGreatSerpent(ModelPart root) {
      // Each lookup pairs a field with the root-level name it was registered under in
      // createBodyLayer. Renaming a part there but not here leaves this lookup asking for a name
      // the layer no longer contains.
      this.bone24 = root.m_171324_("bone24");
      this.bone19 = root.m_171324_("bone19");
      this.bone15 = root.m_171324_("bone15");
      this.bone14 = root.m_171324_("bone14");
      this.bone13 = root.m_171324_("bone13");
      this.bone12 = root.m_171324_("bone12");
      this.bone11 = root.m_171324_("bone11");
      this.bone10 = root.m_171324_("bone10");
      this.bone9 = root.m_171324_("bone9");
      this.bone8 = root.m_171324_("bone8");
      // These five names were added to the root itself in createBodyLayer. That is why they are
      // fetched from root like the bone parts, even though their names follow the child naming
      // pattern.
      this.cube_r195 = root.m_171324_("cube_r195");
      this.cube_r196 = root.m_171324_("cube_r196");
      this.cube_r197 = root.m_171324_("cube_r197");
      this.cube_r198 = root.m_171324_("cube_r198");
      this.cube_r199 = root.m_171324_("cube_r199");
      // The last two lookups fetch the two cube-less pivots. Their children, bone6_r1 and Head_r1
      // to Head_r69, are held inside them rather than fetched here.
      this.bone = root.m_171324_("bone");
      this.Head = root.m_171324_("Head");
   }

   /**
    * Builds the whole mesh in one pass. A returned PartDefinition is kept in a local only when
    * children are added to it afterwards, as with the ten bone parts, bone and Head. cube_r195 to
    * cube_r199 get no children, so their return values are dropped. The finished mesh is wrapped
    * with a 64 by 64 texture size at the end.
    */
   public static LayerDefinition createBodyLayer() {
      // A fresh MeshDefinition is made on each call, so every call builds its parts into a new
      // mesh instead of reusing an earlier one.
      MeshDefinition meshdefinition = new MeshDefinition();
      // Every top-level part below is attached to this root definition. The constructor reads them
      // back by the same names.
      PartDefinition partdefinition = meshdefinition.m_171576_();
      // bone24 sits at Y 97.7189, the largest pose Y in the model, and is pitched by -1.5708
      // radians (-90 degrees). Its cube is 4 by 15 by 19 grown by 0.2 on each side, so it is drawn
      // at about 4.4 by 15.4 by 19.4. It is the only bone part whose cubes are 15 in Y; the others
      // use 16. At texture offset (18, 29) such a cube covers 2*(19+4)=46 columns and 19+15=34
      // rows, ending at column 64 and row 63.
      PartDefinition bone24 = partdefinition.m_171599_(
         "bone24",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1243F, 17.5886F, -0.2277F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, 97.7189F, 21.2224F, -1.5708F, 0.0F, 0.0F)
      );
      // The five children of bone24 repeat the same 4 by 15 by 19 cube and differ only in Z
      // rotation. The angles are 2.0944, 1.5708, 1.0472, -0.5236 and 0.5236 radians, which are
      // 120, 90, 60, -30 and 30 degrees. Together with the parent's own cube, that gives six
      // copies at different angles, all inside the parent's -90 degree pitch.
      bone24.m_171599_(
         "cube_r245",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.4964F, -15.9921F, -6.7779F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0479F, 8.1669F, 6.5502F, 0.0F, 0.0F, 2.0944F)
      );
      // The 90 degree copy uses cube X 14.774, while the 60 and 120 degree copies both use about
      // 12.4964. The pose offsets of all five children differ by less than 0.2 on each axis.
      bone24.m_171599_(
         "cube_r246",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(14.774F, -7.4921F, -6.7779F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, 8.1845F, 6.5502F, 0.0F, 0.0F, 1.5708F)
      );
      bone24.m_171599_(
         "cube_r247",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.4965F, 1.008F, -6.7779F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0461F, 8.1768F, 6.5502F, 0.0F, 0.0F, 1.0472F)
      );
      // The -30 degree copy is the only child here preceded by m_171480_ and followed by
      // m_171555_(false). It shares texture offset (18, 29) with its +30 degree partner cube_r249,
      // instead of the (0, 0) used by the other three. Its cube X origin is -10.538, against the
      // partner's 6.274.
      bone24.m_171599_(
         "cube_r248",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-10.538F, 7.2304F, -6.7779F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0886F, 8.1461F, 6.5502F, 0.0F, 0.0F, -0.5236F)
      );
      // The +30 degree partner of cube_r248 has the same cube size, cube Y and Z origin, and pose
      // Y and Z. Only the pose X differs, 0.0841 against -0.0886.
      bone24.m_171599_(
         "cube_r249",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(6.274F, 7.2304F, -6.7779F, 4.0F, 15.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0841F, 8.1461F, 6.5502F, 0.0F, 0.0F, 0.5236F)
      );
      // bone19 repeats bone24's layout at Y 69.7188, 28.0001 less than bone24, with the same -90
      // degree pitch. Its cubes are 16 in Y, so at texture offset (18, 29) they take 19+16=35 rows
      // and end exactly on row 64.
      PartDefinition bone19 = partdefinition.m_171599_(
         "bone19",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, 10.1843F, 8.7483F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, 69.7188F, 14.1225F, -1.5708F, 0.0F, 0.0F)
      );
      // The children cube_r240 to cube_r244 use the same five Z angles as under bone24 and all
      // share pose offset Z 18.2482. Their (0, 0) cubes of 4 by 16 by 19 take 46 columns and 35
      // rows.
      bone19.m_171599_(
         "cube_r240",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.6224F, -16.5001F, -9.4999F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, 1.2761F, 18.2482F, 0.0F, 0.0F, 2.0944F)
      );
      bone19.m_171599_(
         "cube_r241",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(14.9F, -8.0001F, -9.4999F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, 1.2948F, 18.2482F, 0.0F, 0.0F, 1.5708F)
      );
      bone19.m_171599_(
         "cube_r242",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.6225F, 0.5F, -9.4999F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, 1.2866F, 18.2482F, 0.0F, 0.0F, 1.0472F)
      );
      // As under bone24, only the -30 degree copy is wrapped in m_171480_ and m_171555_(false).
      // Its cube X origin is -10.4, against 6.4 for its partner.
      bone19.m_171599_(
         "cube_r243",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-10.4F, 6.7224F, -9.4999F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, 1.2539F, 18.2482F, 0.0F, 0.0F, -0.5236F)
      );
      bone19.m_171599_(
         "cube_r244",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(6.4F, 6.7224F, -9.4999F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, 1.2539F, 18.2482F, 0.0F, 0.0F, 0.5236F)
      );
      // bone15 is pitched further, by -1.7017 radians (about -97.5 degrees). Its five children
      // reuse the exact pose offsets of bone19's children, for example (-0.0508, 1.2761, 18.2482)
      // for the 120 degree copy; only their cube origins differ.
      PartDefinition bone15 = partdefinition.m_171599_(
         "bone15",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, 10.0389F, 10.9672F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, 51.7828F, 17.6903F, -1.7017F, 0.0F, 0.0F)
      );
      bone15.m_171599_(
         "cube_r235",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.4964F, -16.4273F, -7.281F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, 1.2761F, 18.2482F, 0.0F, 0.0F, 2.0944F)
      );
      bone15.m_171599_(
         "cube_r236",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(14.7546F, -8.0001F, -7.281F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, 1.2948F, 18.2482F, 0.0F, 0.0F, 1.5708F)
      );
      bone15.m_171599_(
         "cube_r237",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(12.4965F, 0.4272F, -7.281F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, 1.2866F, 18.2482F, 0.0F, 0.0F, 1.0472F)
      );
      bone15.m_171599_(
         "cube_r238",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-10.3273F, 6.5965F, -7.281F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, 1.2539F, 18.2482F, 0.0F, 0.0F, -0.5236F)
      );
      bone15.m_171599_(
         "cube_r239",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(6.3273F, 6.5965F, -7.281F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, 1.2539F, 18.2482F, 0.0F, 0.0F, 0.5236F)
      );
      // bone14 has pose Y 51.7859, within 0.004 of bone15's 51.7828, and pitch -1.6144 (about
      // -92.5 degrees). Its own cube at (-2, -8, -9.5), sized 4 by 16 by 19, is centred on the
      // pivot. It is the only bone part whose own cube is placed that way.
      PartDefinition bone14 = partdefinition.m_171599_(
         "bone14",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.0F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0105F, 51.7859F, -1.2983F, -1.6144F, 0.0F, 0.0F)
      );
      // bone14's children share pose Y of about -20.2 and pose Z -5.4353. Their cube origins reach
      // 18.1844 in X for the 90 degree copy.
      bone14.m_171599_(
         "cube_r230",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(15.4668F, -18.1423F, -4.0647F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0591F, -20.1925F, -5.4353F, 0.0F, 0.0F, 2.0944F)
      );
      bone14.m_171599_(
         "cube_r231",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(18.1844F, -8.0001F, -4.0647F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0105F, -20.1739F, -5.4353F, 0.0F, 0.0F, 1.5708F)
      );
      bone14.m_171599_(
         "cube_r232",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(15.4668F, 2.1422F, -4.0647F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0409F, -20.182F, -5.4353F, 0.0F, 0.0F, 1.0472F)
      );
      bone14.m_171599_(
         "cube_r233",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-12.0422F, 9.5668F, -4.0647F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.1024F, -20.2148F, -5.4353F, 0.0F, 0.0F, -0.5236F)
      );
      bone14.m_171599_(
         "cube_r234",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(8.0422F, 9.5668F, -4.0647F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0813F, -20.2148F, -5.4353F, 0.0F, 0.0F, 0.5236F)
      );
      // bone13 has the same -1.7017 pitch as bone15 and sits at Y 15.9722. Its children's pose
      // offsets are reused by bone12's children, for example (-0.0508, -1.4796, 17.8267) for the
      // 120 degree copy.
      PartDefinition bone13 = partdefinition.m_171599_(
         "bone13",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, 11.2489F, 11.0678F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, 15.9722F, 22.038F, -1.7017F, 0.0F, 0.0F)
      );
      bone13.m_171599_(
         "cube_r225",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(15.9309F, -18.4103F, -6.7589F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, -1.4796F, 17.8267F, 0.0F, 0.0F, 2.0944F)
      );
      bone13.m_171599_(
         "cube_r226",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(18.7203F, -8.0001F, -6.7589F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, -1.4609F, 17.8267F, 0.0F, 0.0F, 1.5708F)
      );
      bone13.m_171599_(
         "cube_r227",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(15.931F, 2.4101F, -6.7589F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, -1.4691F, 17.8267F, 0.0F, 0.0F, 1.0472F)
      );
      bone13.m_171599_(
         "cube_r228",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-12.3102F, 10.0309F, -6.7589F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, -1.5018F, 17.8267F, 0.0F, 0.0F, -0.5236F)
      );
      bone13.m_171599_(
         "cube_r229",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(8.3102F, 10.0309F, -6.7589F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, -1.5018F, 17.8267F, 0.0F, 0.0F, 0.5236F)
      );
      // bone12 is the first bone part whose pitch is under 90 degrees in size, -1.5272 radians or
      // about -87.5 degrees. At pose Y -1.7696 it is also the first bone part, in declaration
      // order, with a negative Y.
      PartDefinition bone12 = partdefinition.m_171599_(
         "bone12",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, -9.5714F, 8.3267F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, -1.7696F, -1.2976F, -1.5272F, 0.0F, 0.0F)
      );
      // From here down to bone8, and in the root-level cube_r195 to cube_r199, every child not
      // wrapped in m_171480_ uses the same cube origin (-2.1, -8, -9.5) and size 4 by 16 by 19.
      // That cube spans X -2.1 to 1.9, Y -8 to 8 and Z -9.5 to 9.5, so only the pose angle and
      // offset set each copy apart.
      bone12.m_171599_(
         "cube_r220",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, -1.4796F, 17.8267F, 0.0F, 0.0F, 2.0944F)
      );
      bone12.m_171599_(
         "cube_r221",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, -1.4609F, 17.8267F, 0.0F, 0.0F, 1.5708F)
      );
      bone12.m_171599_(
         "cube_r222",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, -1.4691F, 17.8267F, 0.0F, 0.0F, 1.0472F)
      );
      // The m_171480_ child uses cube X origin -1.9 instead of -2.1, so it spans X -1.9 to 2.1.
      // That is the exact reflection across X = 0 of its siblings' -2.1 to 1.9.
      bone12.m_171599_(
         "cube_r223",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, -1.5018F, 17.8267F, 0.0F, 0.0F, -0.5236F)
      );
      bone12.m_171599_(
         "cube_r224",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, -1.5018F, 17.8267F, 0.0F, 0.0F, 0.5236F)
      );
      // bone11 returns to a -90 degree pitch at Y -20.3234. Its children share pose Z 18.2452,
      // which is 0.003 less than the 18.2482 used under bone19, bone15 and bone10.
      PartDefinition bone11 = partdefinition.m_171599_(
         "bone11",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, -9.2076F, 8.7452F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, -20.3234F, -0.414F, -1.5708F, 0.0F, 0.0F)
      );
      bone11.m_171599_(
         "cube_r215",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, -1.1158F, 18.2452F, 0.0F, 0.0F, 2.0944F)
      );
      bone11.m_171599_(
         "cube_r216",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, -1.0971F, 18.2452F, 0.0F, 0.0F, 1.5708F)
      );
      bone11.m_171599_(
         "cube_r217",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, -1.1053F, 18.2452F, 0.0F, 0.0F, 1.0472F)
      );
      bone11.m_171599_(
         "cube_r218",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, -1.138F, 18.2452F, 0.0F, 0.0F, -0.5236F)
      );
      bone11.m_171599_(
         "cube_r219",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, -1.138F, 18.2452F, 0.0F, 0.0F, 0.5236F)
      );
      // bone10 sits at Y -39.2731. Its pitch of -1.5271 differs from bone12's -1.5272 only in the
      // last digit.
      PartDefinition bone10 = partdefinition.m_171599_(
         "bone10",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9917F, -6.8368F, 8.7482F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0022F, -39.2731F, 0.8489F, -1.5271F, 0.0F, 0.0F)
      );
      bone10.m_171599_(
         "cube_r210",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0508F, 1.2551F, 18.2482F, 0.0F, 0.0F, 2.0944F)
      );
      bone10.m_171599_(
         "cube_r211",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0022F, 1.2737F, 18.2482F, 0.0F, 0.0F, 1.5708F)
      );
      bone10.m_171599_(
         "cube_r212",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0492F, 1.2656F, 18.2482F, 0.0F, 0.0F, 1.0472F)
      );
      bone10.m_171599_(
         "cube_r213",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0941F, 1.2329F, 18.2482F, 0.0F, 0.0F, -0.5236F)
      );
      bone10.m_171599_(
         "cube_r214",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0896F, 1.2329F, 18.2482F, 0.0F, 0.0F, 0.5236F)
      );
      // bone9 has the steepest pitch of the ten bone parts, -1.7453 radians or about -100 degrees.
      // Its pose X of -0.0065 is shared only with bone8. The other bone parts use 0.0022, except
      // bone14 at 0.0105.
      PartDefinition bone9 = partdefinition.m_171599_(
         "bone9",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9829F, -12.1417F, -7.5326F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0065F, -40.9F, -2.009F, -1.7453F, 0.0F, 0.0F)
      );
      bone9.m_171599_(
         "cube_r205",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0421F, -4.0499F, 1.9674F, 0.0F, 0.0F, 2.0944F)
      );
      bone9.m_171599_(
         "cube_r206",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0065F, -4.0312F, 1.9674F, 0.0F, 0.0F, 1.5708F)
      );
      bone9.m_171599_(
         "cube_r207",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0579F, -4.0393F, 1.9674F, 0.0F, 0.0F, 1.0472F)
      );
      bone9.m_171599_(
         "cube_r208",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0853F, -4.0721F, 1.9674F, 0.0F, 0.0F, -0.5236F)
      );
      bone9.m_171599_(
         "cube_r209",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0984F, -4.0721F, 1.9674F, 0.0F, 0.0F, 0.5236F)
      );
      // bone8 ends the chain of ten at Y -55.1 with pitch -1.6581, about -95 degrees. Its children
      // use pose Z -0.9862, while six of the ten bone parts give their children pose Z between
      // 17.8267 and 18.2482.
      PartDefinition bone8 = partdefinition.m_171599_(
         "bone8",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-1.9829F, -9.3478F, -10.4862F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0065F, -55.1F, 2.7911F, -1.6581F, 0.0F, 0.0F)
      );
      bone8.m_171599_(
         "cube_r200",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0421F, -1.2559F, -0.9862F, 0.0F, 0.0F, 2.0944F)
      );
      bone8.m_171599_(
         "cube_r201",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0065F, -1.2372F, -0.9862F, 0.0F, 0.0F, 1.5708F)
      );
      bone8.m_171599_(
         "cube_r202",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0579F, -1.2454F, -0.9862F, 0.0F, 0.0F, 1.0472F)
      );
      bone8.m_171599_(
         "cube_r203",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0853F, -1.2781F, -0.9862F, 0.0F, 0.0F, -0.5236F)
      );
      bone8.m_171599_(
         "cube_r204",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0984F, -1.2781F, -0.9862F, 0.0F, 0.0F, 0.5236F)
      );
      // The five root-level parts cube_r195 to cube_r199 repeat the child pattern with no parent,
      // so each pose carries its whole orientation in its own three angles. This one uses (1.5708,
      // 1.0472, -3.1416), where a bone child uses only a Z angle. All five share pose Y -73.5,
      // which is 18.4 less than bone8's -55.1.
      partdefinition.m_171599_(
         "cube_r195",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0591F, -73.5F, 4.9081F, 1.5708F, 1.0472F, -3.1416F)
      );
      // This copy turns by 90 degrees about both Y and Z, with no X angle.
      partdefinition.m_171599_(
         "cube_r196",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(-0.0105F, -73.5F, 4.8895F, 0.0F, 1.5708F, 1.5708F)
      );
      partdefinition.m_171599_(
         "cube_r197",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0409F, -73.5F, 4.8976F, -1.5708F, 1.0472F, 0.0F)
      );
      // The m_171480_ copy again uses cube X origin -1.9. Its angles (-1.5708, -0.5236, 0) match
      // cube_r199's (-1.5708, 0.5236, 0) except for the sign of the Y angle. Its pose X -0.0813 is
      // the negation of cube_r199's 0.0813.
      partdefinition.m_171599_(
         "cube_r198",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171480_()
            .m_171488_(-1.9F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F))
            .m_171555_(false),
         PartPose.m_171423_(-0.0813F, -73.5F, 4.9304F, -1.5708F, -0.5236F, 0.0F)
      );
      partdefinition.m_171599_(
         "cube_r199",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.1F, -8.0F, -9.5F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0813F, -73.5F, 4.9304F, -1.5708F, 0.5236F, 0.0F)
      );
      // bone is created with an empty cube list and a three-value pose with no angles, unlike the
      // six-value poses elsewhere. It places the child bone6_r1 at (0, -88.0004, -102).
      PartDefinition bone = partdefinition.m_171599_("bone", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -88.0004F, -102.0F));
      // bone6_r1 keeps a zero offset and pitches -90 degrees about bone's pivot. Its cube runs
      // from Y -115 to -99, so the geometry is drawn between 99 and 115 units from the pivot along
      // the rotated Y axis, not around the pivot.
      bone.m_171599_(
         "bone6_r1",
         CubeListBuilder.m_171558_()
            .m_171514_(18, 29)
            .m_171488_(-2.0F, -115.0F, 5.0F, 4.0F, 16.0F, 19.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0F, 0.0F, 0.0F, -1.5708F, 0.0F, 0.0F)
      );
      // Head is another cube-less pivot, at (0, -41.2647, -79.6241). 58 of its 69 children form 29
      // pairs across X = 0, as in Head_r12 and Head_r19. Each pair has negated pose X, negated Y
      // and Z angles, and a cube reflected across X = 0, with one side wrapped in m_171480_ and
      // m_171555_(false).
      PartDefinition Head = partdefinition.m_171599_("Head", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, -41.2647F, -79.6241F));
      // Head_r1 and its partner Head_r62 show the pattern. The pose X is -23.2168 against 23.2168
      // and the Y angle 0.2618 against -0.2618. The cube X spans -0.2074 to 3.7926 against -3.7926
      // to 0.2074.
      Head.m_171599_(
         "Head_r1",
         CubeListBuilder.m_171558_()
            .m_171514_(1, 1)
            .m_171480_()
            .m_171488_(-0.2074F, -111.8388F, -12.369F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-23.2168F, 6.7947F, 1.0527F, -1.0472F, 0.2618F, 0.0F)
      );
      // Head_r2 has depth 0, so it is a flat 8 by 8 sheet spanning X 0.5964 to 8.5964. Its partner
      // Head_r69 spans -8.5964 to -0.5964.
      Head.m_171599_(
         "Head_r2",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(0.5964F, -108.6872F, 4.9754F, 8.0F, 8.0F, 0.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(9.3551F, 4.2348F, -12.018F, -1.5272F, -0.5498F, 1.5708F)
      );
      // A 4 by 4 by 8 cube at texture offset (40, 17) covers 2*(8+4)=24 columns, ending at column
      // 64. It also covers 8+4=12 rows, ending at row 29, exactly where the (18, 29) area used by
      // the bone cubes begins.
      Head.m_171599_(
         "Head_r3",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 17)
            .m_171480_()
            .m_171488_(-0.7F, -110.0F, -24.0F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-27.9082F, -46.7356F, -18.3594F, -1.5708F, 0.2618F, 0.0F)
      );
      // Head_r4 holds two 1 by 2 by 1 cubes in one builder, spanning X 3.134 to 4.134 and -4.134
      // to -3.134. The pair is symmetric across X = 0 inside the same part. Both grow by 0.45, the
      // largest deformation in the model, so each is drawn at about 1.9 by 2.9 by 1.9.
      Head.m_171599_(
         "Head_r4",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(3.134F, -102.489F, -20.177F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.45F))
            .m_171555_(false)
            .m_171514_(0, 0)
            .m_171488_(-4.134F, -102.489F, -20.177F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.45F)),
         PartPose.m_171423_(0.0F, -21.0567F, -13.548F, -1.309F, 0.0F, 0.0F)
      );
      // Head_r5 repeats that paired layout at 3 tall with deformation 0.25, drawn at about 1.5 by
      // 3.5 by 1.5. Its pose offset is zero, so it is placed only by its cube origins and its -60
      // degree pitch.
      Head.m_171599_(
         "Head_r5",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(3.134F, -101.9602F, -18.277F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.25F))
            .m_171555_(false)
            .m_171514_(0, 0)
            .m_171488_(-4.134F, -101.9602F, -18.277F, 1.0F, 3.0F, 1.0F, new CubeDeformation(0.25F)),
         PartPose.m_171423_(0.0F, 0.0F, 0.0F, -1.0472F, 0.0F, 0.0F)
      );
      // Head_r6 and Head_r67 are one pair, with pose X of plus and minus 64.2259 and a Y angle of
      // plus and minus 0.6981, about 40 degrees.
      Head.m_171599_(
         "Head_r6",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(1.784F, -109.852F, -16.667F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-64.2259F, -19.1707F, 10.5316F, -1.309F, 0.6981F, 0.0F)
      );
      Head.m_171599_(
         "Head_r7",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-0.7144F, -111.0658F, -16.6186F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-26.4342F, -18.9031F, -11.7549F, -1.309F, 0.2618F, 0.0F)
      );
      // Head_r8 uses three non-zero angles, (-0.931, 0.6599, 0.3904). Its partner Head_r65 negates
      // the last two.
      Head.m_171599_(
         "Head_r8",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(0.009F, -113.7558F, -8.2862F, 4.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-72.7378F, -8.7585F, 21.2818F, -0.931F, 0.6599F, 0.3904F)
      );
      Head.m_171599_(
         "Head_r9",
         CubeListBuilder.m_171558_()
            .m_171514_(48, 0)
            .m_171480_()
            .m_171488_(1.784F, -109.852F, -12.2526F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-55.432F, 5.7007F, 21.0124F, -1.0472F, 0.6981F, 0.0F)
      );
      Head.m_171599_(
         "Head_r10",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 42)
            .m_171480_()
            .m_171488_(-8.1436F, -108.1657F, -11.6699F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(73.7195F, 5.0458F, 48.6821F, -1.0472F, -1.0821F, 0.0F)
      );
      // Head_r11, Head_r14, Head_r46 to Head_r53 and Head_r63 use small cube origins near their
      // pivot and get their distance from pose Z offsets between about 82.7 and 90.9. The other
      // Head children put their cube origins between about 92.8 and 115.8 units out in cube Y.
      Head.m_171599_(
         "Head_r11",
         CubeListBuilder.m_171558_()
            .m_171514_(52, 40)
            .m_171480_()
            .m_171488_(-0.4614F, -1.978F, -1.947F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-7.2871F, -53.8228F, 85.6885F, 0.0873F, 0.3927F, 0.0F)
      );
      // An 8 by 4 by 4 cube at texture offset (0, 34) spans 24 columns and rows 34 to 42. Row 42
      // is where the (0, 42) area of Head_r10 and Head_r13 starts. Head_r12 and Head_r19 both grow
      // by 0.01.
      Head.m_171599_(
         "Head_r12",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 34)
            .m_171480_()
            .m_171488_(-9.0676F, -110.0327F, -1.3388F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.01F))
            .m_171555_(false),
         PartPose.m_171423_(-40.6605F, -37.6037F, -17.0038F, -1.8746F, 0.1557F, -1.5501F)
      );
      // Head_r13 is the unwrapped partner of Head_r10. Its cube X spans 4.1436 to 8.1436, against
      // -8.1436 to -4.1436, with pose X of plus and minus 73.7195 and a Y angle of plus and minus
      // 1.0821, about 62 degrees.
      Head.m_171599_(
         "Head_r13",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 42)
            .m_171488_(4.1436F, -108.1657F, -11.6699F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(-73.7195F, 5.0458F, 48.6821F, -1.0472F, 1.0821F, 0.0F)
      );
      // Head_r14 is a lone 6 by 4 by 8 cube grown by 0.1. At texture offset (27, 7) it takes
      // 2*(8+6)=28 columns, 27 to 55, and 12 rows, 7 to 19.
      Head.m_171599_(
         "Head_r14",
         CubeListBuilder.m_171558_()
            .m_171514_(27, 7)
            .m_171480_()
            .m_171488_(-3.0F, -1.9F, -4.2F, 6.0F, 4.0F, 8.0F, new CubeDeformation(0.1F))
            .m_171555_(false),
         PartPose.m_171423_(0.0F, -48.7105F, 90.9373F, -1.4399F, 0.0F, 0.0F)
      );
      // Head_r15 has pose X 0 and no Y or Z angle, and no other child has its pose.
      Head.m_171599_(
         "Head_r15",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-2.0766F, -111.4104F, -13.4022F, 4.0F, 4.0F, 9.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(0.0F, 6.4268F, -1.9098F, -1.0472F, 0.0F, 0.0F)
      );
      Head.m_171599_(
         "Head_r16",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(0.7148F, -109.065F, -22.7662F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-65.6731F, -51.9184F, 1.9477F, -1.241F, 0.4703F, 0.6469F)
      );
      Head.m_171599_(
         "Head_r17",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(3.0072F, -107.9836F, -20.617F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-27.0141F, -52.8136F, -18.1888F, -1.4764F, 0.147F, 0.5742F)
      );
      Head.m_171599_(
         "Head_r18",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(2.7148F, -109.065F, -22.7662F, 12.0F, 2.0F, 5.0F, new CubeDeformation(0.01F))
            .m_171555_(false),
         PartPose.m_171423_(-71.2446F, -66.3087F, 5.497F, -1.0144F, 0.1166F, 1.3859F)
      );
      Head.m_171599_(
         "Head_r19",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 34)
            .m_171488_(1.0676F, -110.0327F, -1.3388F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.01F)),
         PartPose.m_171423_(40.6605F, -37.6037F, -17.0038F, -1.8746F, -0.1557F, 1.5501F)
      );
      // Head_r20, Head_r21, Head_r23 and Head_r24 use X angles between -2.0317 and -2.8661 radians
      // with Z angles near 1.55. Head_r23 and its partner Head_r55 have the largest pose X
      // magnitude in the model, 112.9602.
      Head.m_171599_(
         "Head_r20",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(1.0676F, -113.7283F, -1.3522F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(56.5887F, -38.9437F, -10.5684F, -2.0317F, -0.1557F, 1.5501F)
      );
      Head.m_171599_(
         "Head_r21",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(3.0611F, -113.5659F, 3.0694F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(60.4407F, -59.0478F, -7.3578F, -2.037F, 0.0957F, 1.5504F)
      );
      Head.m_171599_(
         "Head_r22",
         CubeListBuilder.m_171558_().m_171514_(3, 3).m_171488_(3.359F, -110.3045F, 3.3556F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(43.3659F, -59.7787F, -15.477F, -1.8625F, 0.0957F, 1.5504F)
      );
      Head.m_171599_(
         "Head_r23",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-1.4248F, -115.7762F, -1.8338F, 8.0F, 5.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(112.9602F, -48.505F, 58.9619F, -2.8607F, -0.1557F, 1.5501F)
      );
      Head.m_171599_(
         "Head_r24",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.7955F, -110.3724F, 2.0732F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(109.8459F, -46.523F, 64.8502F, -2.8661F, 0.106F, 1.5503F)
      );
      Head.m_171599_(
         "Head_r25",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-0.378F, -108.346F, -21.6758F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-29.9896F, -67.2808F, -18.3526F, -1.3963F, 0.0873F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r26",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-4.1142F, -108.2768F, -10.5766F, 12.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-19.0469F, -31.2139F, -19.3674F, -1.3963F, -0.1571F, 1.5708F)
      );
      // Head_r27 stacks three cubes on one pivot. The first is an 8 by 8 by 4 block at Z 10.6122.
      // The second is an 8 by 8 by 9 block from Z 12.6122, overlapping the first by 2 and shrunk
      // by 0.1 so its faces sit just inside. The third is a zero-width 8 by 7 sheet at X 3.0186,
      // the blocks' right face, grown by 0.3. The 9-deep cube at (29, 47) uses 2*(9+8)=34 columns
      // and 9+8=17 rows, ending at column 63 and row 64.
      Head.m_171599_(
         "Head_r27",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171488_(-4.9814F, -109.3176F, 10.6122F, 8.0F, 8.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171514_(29, 47)
            .m_171488_(-4.9814F, -109.3176F, 12.6122F, 8.0F, 8.0F, 9.0F, new CubeDeformation(-0.1F))
            .m_171514_(1, 49)
            .m_171488_(3.0186F, -109.3176F, 13.8122F, 0.0F, 8.0F, 7.0F, new CubeDeformation(0.3F)),
         PartPose.m_171423_(-9.503F, -15.6863F, -21.7289F, -1.4979F, 0.2316F, -1.6939F)
      );
      // Head_r28 is the reflection of Head_r27. Its pose X is 9.503 against -9.503, its Y and Z
      // angles are negated, and every cube is wrapped in m_171480_ and m_171555_(false). Its sheet
      // sits at X -3.0186, which here is the blocks' left face, since they span -3.0186 to 4.9814.
      Head.m_171599_(
         "Head_r28",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-3.0186F, -109.3176F, 10.6122F, 8.0F, 8.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false)
            .m_171514_(29, 47)
            .m_171480_()
            .m_171488_(-3.0186F, -109.3176F, 12.6122F, 8.0F, 8.0F, 9.0F, new CubeDeformation(-0.1F))
            .m_171555_(false)
            .m_171514_(1, 49)
            .m_171480_()
            .m_171488_(-3.0186F, -109.3176F, 13.8122F, 0.0F, 8.0F, 7.0F, new CubeDeformation(0.3F))
            .m_171555_(false),
         PartPose.m_171423_(9.503F, -15.6863F, -21.7289F, -1.4979F, -0.2316F, 1.6939F)
      );
      // Head_r29 to Head_r33, their partners Head_r38 to Head_r42, and Head_r37 share texture
      // offset (40, 50). An 8 by 4 by 4 cube there spans 24 columns to column 64 and 8 rows to row
      // 58.
      Head.m_171599_(
         "Head_r29",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 50)
            .m_171480_()
            .m_171488_(-1.2004F, -103.4372F, 4.2644F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-4.2857F, 3.7595F, -11.2425F, -1.3963F, -0.5498F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r30",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 50)
            .m_171480_()
            .m_171488_(5.473F, -104.4194F, 4.4376F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-4.2857F, 29.0207F, 6.2991F, -1.3963F, -0.8465F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r31",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 50)
            .m_171480_()
            .m_171488_(0.2224F, -95.1468F, -16.8844F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-8.5365F, -9.4648F, -10.2108F, -1.454F, -0.4813F, 1.3164F)
      );
      Head.m_171599_(
         "Head_r32",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 50)
            .m_171480_()
            .m_171488_(-1.9744F, -95.5444F, -16.71F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-14.0624F, -15.6608F, -12.6975F, -1.3419F, -0.3424F, 1.1218F)
      );
      Head.m_171599_(
         "Head_r33",
         CubeListBuilder.m_171558_()
            .m_171514_(40, 50)
            .m_171480_()
            .m_171488_(0.8669F, -92.8461F, -17.9832F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-7.0562F, -33.0583F, -18.6463F, -1.4661F, -0.1853F, 0.8525F)
      );
      Head.m_171599_(
         "Head_r34",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-6.2386F, -108.346F, -21.4994F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-29.6919F, -64.7358F, -18.6276F, -1.4191F, 0.1228F, 1.3543F)
      );
      // Head_r35 places two 2 by 4 by 2 cubes across X = 0, at 2.5918 to 4.5918 and -4.5918 to
      // -2.5918. Both grow by 0.2 and are pitched -90 degrees.
      Head.m_171599_(
         "Head_r35",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(2.5918F, -106.5812F, -21.1218F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.2F))
            .m_171555_(false)
            .m_171514_(0, 0)
            .m_171488_(-4.5918F, -106.5812F, -21.1218F, 2.0F, 4.0F, 2.0F, new CubeDeformation(0.2F)),
         PartPose.m_171423_(0.0F, -46.7357F, -22.3759F, -1.5708F, 0.0F, 0.0F)
      );
      Head.m_171599_(
         "Head_r36",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-1.7614F, -108.346F, -21.4994F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(29.6919F, -64.7358F, -18.6276F, -1.4191F, -0.1228F, -1.3543F)
      );
      // Head_r37 has no partner and is 7 wide, spanning X -3.4775 to 3.5225, so it is not centred
      // on its pose X of 0.
      Head.m_171599_(
         "Head_r37",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-3.4775F, -93.1034F, -16.0267F, 7.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(0.0F, -22.9442F, -15.2692F, -1.3003F, 0.0F, 0.0F)
      );
      Head.m_171599_(
         "Head_r38",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-4.8669F, -92.8461F, -17.9832F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(7.0562F, -33.0583F, -18.6463F, -1.4661F, 0.1853F, -0.8525F)
      );
      Head.m_171599_(
         "Head_r39",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-2.0256F, -95.5444F, -16.71F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(14.0624F, -15.6608F, -12.6975F, -1.3419F, 0.3424F, -1.1218F)
      );
      Head.m_171599_(
         "Head_r40",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-8.2224F, -95.1468F, -16.8844F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(8.5365F, -9.4648F, -10.2108F, -1.454F, 0.4813F, -1.3164F)
      );
      Head.m_171599_(
         "Head_r41",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-13.473F, -104.4194F, 4.4376F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(4.2857F, 29.0207F, 6.2991F, -1.3963F, 0.8465F, -1.5708F)
      );
      Head.m_171599_(
         "Head_r42",
         CubeListBuilder.m_171558_().m_171514_(40, 50).m_171488_(-6.7996F, -103.4372F, 4.2644F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(4.2857F, 3.7595F, -11.2425F, -1.3963F, 0.5498F, -1.5708F)
      );
      Head.m_171599_(
         "Head_r43",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.8858F, -108.2768F, -10.5766F, 12.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(19.0469F, -31.2139F, -19.3674F, -1.3963F, 0.1571F, -1.5708F)
      );
      Head.m_171599_(
         "Head_r44",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.622F, -108.346F, -21.6758F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(29.9896F, -67.2808F, -18.3526F, -1.3963F, -0.0873F, -1.5708F)
      );
      // Head_r45 builds three flat sheets and three 2-deep blocks that share X, Y, width and
      // height in pairs. Each sheet at (0, 52), grown by 0.29, is matched by a later block at (40,
      // 50) whose Z origin is 0.1 larger, for example 0.7548 and 0.8548 for the 4 by 8 pair. The 8
      // by 12 sheets end at row 52+12=64 and the 8 by 12 by 2 blocks at row 50+2+12=64. Its X
      // angle of 3.1416 is half a turn.
      Head.m_171599_(
         "Head_r45",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 52)
            .m_171488_(-13.7198F, -104.4738F, 0.7548F, 4.0F, 8.0F, 0.0F, new CubeDeformation(0.29F))
            .m_171514_(0, 52)
            .m_171488_(-9.8916F, -106.7862F, 1.0984F, 8.0F, 12.0F, 0.0F, new CubeDeformation(0.29F))
            .m_171514_(0, 52)
            .m_171488_(-3.0166F, -106.7862F, 0.8016F, 8.0F, 12.0F, 0.0F, new CubeDeformation(0.29F))
            .m_171514_(40, 50)
            .m_171488_(-3.0166F, -106.7862F, 0.9016F, 8.0F, 12.0F, 2.0F, new CubeDeformation(0.0F))
            .m_171514_(40, 50)
            .m_171488_(-9.8916F, -106.7862F, 1.1984F, 8.0F, 12.0F, 2.0F, new CubeDeformation(0.0F))
            .m_171514_(40, 50)
            .m_171488_(-13.7198F, -104.4738F, 0.8548F, 4.0F, 8.0F, 2.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(100.63F, -47.7998F, 76.3682F, 3.1416F, -0.5498F, 1.5708F)
      );
      // Head_r46 spans -4 to 4, -3.5 to 3.5 and -4 to 4, centred on its pivot. Like Head_r47 to
      // Head_r49, it uses an X angle of 3.1416, a small Y angle and a Z angle of 1.5708.
      Head.m_171599_(
         "Head_r46",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, -3.5F, -4.0F, 8.0F, 7.0F, 8.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(0.0F, -41.5143F, 88.7106F, 3.1416F, 0.106F, 1.5708F)
      );
      // Head_r47 to Head_r53 all use texture offset (0, 55) and zero-depth sheets grown by 0.1. A
      // 9-tall sheet there ends at row 55+9=64, an 8-wide one spans 16 columns, and this 3-wide
      // one spans 6.
      Head.m_171599_(
         "Head_r47",
         CubeListBuilder.m_171558_().m_171514_(0, 55).m_171488_(1.0F, -4.5F, -0.9F, 3.0F, 9.0F, 0.0F, new CubeDeformation(0.1F)),
         PartPose.m_171423_(0.0F, -64.3131F, 82.7382F, 3.1416F, -0.0249F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r48",
         CubeListBuilder.m_171558_().m_171514_(0, 55).m_171488_(-4.0F, -4.5F, 1.4F, 8.0F, 9.0F, 0.0F, new CubeDeformation(0.1F)),
         PartPose.m_171423_(0.0F, -56.8851F, 86.0223F, 3.1416F, -0.243F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r49",
         CubeListBuilder.m_171558_().m_171514_(0, 55).m_171488_(-4.0F, -4.5F, 0.0F, 8.0F, 9.0F, 0.0F, new CubeDeformation(0.1F)),
         PartPose.m_171423_(0.0F, -48.9301F, 85.1756F, 3.1416F, 0.106F, 1.5708F)
      );
      // Head_r50 and Head_r53 are a reflected pair of 8 by 9 sheets. Their X spans are -4.2 to 3.8
      // and -3.8 to 4.2, with pose X of plus and minus 3.2527, a Y angle of plus and minus 0.2026,
      // and a Z angle of minus and plus 1.2608.
      Head.m_171599_(
         "Head_r50",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 55)
            .m_171480_()
            .m_171488_(-4.2F, -4.5F, -0.1F, 8.0F, 9.0F, 0.0F, new CubeDeformation(0.1F))
            .m_171555_(false),
         PartPose.m_171423_(3.2527F, -49.0404F, 84.0853F, 2.3715F, 0.2026F, -1.2608F)
      );
      // Head_r51 and Head_r52 are a pair of 5-tall sheets at pose X of plus and minus 4.2401, with
      // identical cube origins. Their difference comes only from the pose and the m_171480_
      // wrapping, not from a changed cube X.
      Head.m_171599_(
         "Head_r51",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 55)
            .m_171480_()
            .m_171488_(-4.0F, -2.8F, 0.4F, 8.0F, 5.0F, 0.0F, new CubeDeformation(0.1F))
            .m_171555_(false),
         PartPose.m_171423_(4.2401F, -56.1595F, 83.9923F, 2.1817F, 0.0249F, -1.5708F)
      );
      Head.m_171599_(
         "Head_r52",
         CubeListBuilder.m_171558_().m_171514_(0, 55).m_171488_(-4.0F, -2.8F, 0.4F, 8.0F, 5.0F, 0.0F, new CubeDeformation(0.1F)),
         PartPose.m_171423_(-4.2401F, -56.1595F, 83.9923F, 2.1817F, -0.0249F, 1.5708F)
      );
      Head.m_171599_(
         "Head_r53",
         CubeListBuilder.m_171558_().m_171514_(0, 55).m_171488_(-3.8F, -4.5F, -0.1F, 8.0F, 9.0F, 0.0F, new CubeDeformation(0.1F)),
         PartPose.m_171423_(-3.2527F, -49.0404F, 84.0853F, 2.3715F, -0.2026F, 1.2608F)
      );
      Head.m_171599_(
         "Head_r54",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-4.2045F, -110.3724F, 2.0732F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-109.8459F, -46.523F, 64.8502F, -2.8661F, -0.106F, -1.5503F)
      );
      Head.m_171599_(
         "Head_r55",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-6.5752F, -115.7762F, -1.8338F, 8.0F, 5.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(-112.9602F, -48.505F, 58.9619F, -2.8607F, 0.1557F, -1.5501F)
      );
      Head.m_171599_(
         "Head_r56",
         CubeListBuilder.m_171558_()
            .m_171514_(3, 3)
            .m_171480_()
            .m_171488_(-11.359F, -110.3045F, 3.3556F, 8.0F, 4.0F, 5.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-43.3659F, -59.7787F, -15.477F, -1.8625F, -0.0957F, -1.5504F)
      );
      Head.m_171599_(
         "Head_r57",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-11.0611F, -113.5659F, 3.0694F, 8.0F, 4.0F, 8.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-60.4407F, -59.0478F, -7.3578F, -2.037F, -0.0957F, -1.5504F)
      );
      Head.m_171599_(
         "Head_r58",
         CubeListBuilder.m_171558_()
            .m_171514_(0, 0)
            .m_171480_()
            .m_171488_(-9.0676F, -113.7283F, -1.3522F, 8.0F, 4.0F, 4.0F, new CubeDeformation(0.0F))
            .m_171555_(false),
         PartPose.m_171423_(-56.5887F, -38.9437F, -10.5684F, -2.0317F, 0.1557F, -1.5501F)
      );
      // Head_r59 is the 12-wide partner of Head_r18, spanning X -14.7148 to -2.7148 against 2.7148
      // to 14.7148. Both grow by 0.01.
      Head.m_171599_(
         "Head_r59",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-14.7148F, -109.065F, -22.7662F, 12.0F, 2.0F, 5.0F, new CubeDeformation(0.01F)),
         PartPose.m_171423_(71.2446F, -66.3087F, 5.497F, -1.0144F, -0.1166F, -1.3859F)
      );
      Head.m_171599_(
         "Head_r60",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-7.0072F, -107.9836F, -20.617F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(27.0141F, -52.8136F, -18.1888F, -1.4764F, -0.147F, -0.5742F)
      );
      Head.m_171599_(
         "Head_r61",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.7148F, -109.065F, -22.7662F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(65.6731F, -51.9184F, 1.9477F, -1.241F, -0.4703F, -0.6469F)
      );
      Head.m_171599_(
         "Head_r62",
         CubeListBuilder.m_171558_().m_171514_(1, 1).m_171488_(-3.7926F, -111.8388F, -12.369F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(23.2168F, 6.7947F, 1.0527F, -1.0472F, -0.2618F, 0.0F)
      );
      Head.m_171599_(
         "Head_r63",
         CubeListBuilder.m_171558_().m_171514_(52, 40).m_171488_(-1.5386F, -1.978F, -1.947F, 2.0F, 4.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(7.2871F, -53.8228F, 85.6885F, 0.0873F, -0.3927F, 0.0F)
      );
      Head.m_171599_(
         "Head_r64",
         CubeListBuilder.m_171558_().m_171514_(48, 0).m_171488_(-5.784F, -109.852F, -12.2526F, 4.0F, 2.0F, 4.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(55.432F, 5.7007F, 21.0124F, -1.0472F, -0.6981F, 0.0F)
      );
      Head.m_171599_(
         "Head_r65",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.009F, -113.7558F, -8.2862F, 4.0F, 4.0F, 5.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(72.7378F, -8.7585F, 21.2818F, -0.931F, -0.6599F, -0.3904F)
      );
      Head.m_171599_(
         "Head_r66",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-3.2856F, -111.0658F, -16.6186F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(26.4342F, -18.9031F, -11.7549F, -1.309F, -0.2618F, 0.0F)
      );
      Head.m_171599_(
         "Head_r67",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-5.784F, -109.852F, -16.667F, 4.0F, 2.0F, 5.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(64.2259F, -19.1707F, 10.5316F, -1.309F, -0.6981F, 0.0F)
      );
      Head.m_171599_(
         "Head_r68",
         CubeListBuilder.m_171558_().m_171514_(40, 17).m_171488_(-3.3F, -110.0F, -24.0F, 4.0F, 4.0F, 8.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(27.9082F, -46.7356F, -18.3594F, -1.5708F, -0.2618F, 0.0F)
      );
      // Head_r69 completes the pair begun by Head_r2. Its Z angle of -1.5708 negates Head_r2's
      // 1.5708.
      Head.m_171599_(
         "Head_r69",
         CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-8.5964F, -108.6872F, 4.9754F, 8.0F, 8.0F, 0.0F, new CubeDeformation(0.0F)),
         PartPose.m_171423_(-9.3551F, 4.2348F, -12.018F, -1.5272F, 0.5498F, -1.5708F)
      );
      // Every texture offset above was laid out against this 64 by 64 size. The (18, 29) bone
      // cubes, the (29, 47) and (40, 50) blocks and the 9-tall (0, 55) sheets already end on
      // column or row 64. Those cubes have no room to grow on the texture unless their offset
      // moves.
      return LayerDefinition.m_171565_(meshdefinition, 64, 64);
   }

   /**
    * Draws the seventeen fields in declaration order, passing each the same pose stack, vertex
    * consumer, light, overlay and colour. Each part carries its children, so the Head children and
    * the bone children need no calls of their own. A top-level part added in createBodyLayer is
    * drawn here only if it also gets a field, a constructor lookup and a call in this method.
    */
   @Override
   public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
      // The colour components pass through unchanged to every part, so any tint or alpha is set by
      // the caller for the whole model at once.
      this.bone24.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone19.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone15.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone14.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone13.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone12.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone11.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone10.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone9.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.bone8.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      // The five root-level cube parts each need their own call, because no parent part contains
      // them.
      this.cube_r195.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.cube_r196.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.cube_r197.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.cube_r198.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.cube_r199.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      // bone and Head have no cubes of their own. These two calls are what draw bone6_r1 and
      // Head_r1 to Head_r69.
      this.bone.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
      this.Head.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
   }

   /**
    * The animation hook has an empty body, so the entity, limb, age and head arguments are all
    * ignored. No part's pose changes here; the parts keep the poses from createBodyLayer unless
    * other code alters the public part fields.
    */
   @Override
   public void m_6973_(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
   }
}
