/*
 * Builds and draws a fixed, unanimated model for the shrine entity. createBodyLayer assembles a
 * part tree under one part named "whole". The tree holds a stepped base with four pillars, a roof
 * with tilted flat sheets, an upper block, paired slabs in groups whose names end in Maw, four
 * corner posts, and twelve copies of one five-box set, all mapped onto a 1024 by 1024 texture. The
 * constructor keeps the root ModelPart it is handed, and m_6973_ moves nothing. m_7695_ draws the
 * whole tree in one call with the caller's pose, light, overlay and colour.
 */
package com.sysalix.voidscythe.v6.embedded.gilgamesh;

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

/**
 * Package-private and final, so it can only be built from within this package and cannot be
 * subclassed.
 */
final class MalevolentShrineModel extends EntityModel<MalevolentShrineEntity> {
    /**
     * Layer key made of a namespace, a path and the layer name "main". Whatever registers
     * createBodyLayer's result and bakes the part for the constructor has to use this same
     * location for the two to match.
     */
    static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("gilgamesh_expansion", "malevolent_shrine"), "main");

    /**
     * Top of the part tree and the only part kept. m_7695_ reaches every child of "whole" through
     * it.
     */
    private final ModelPart root;

    /**
     * Stores the reference as given, with no copy and no check.
     */
    MalevolentShrineModel(ModelPart root) {
        this.root = root;
    }

    /**
     * Builds the whole mesh in code and pairs it with a 1024 by 1024 texture size. Parts created
     * with an empty cube list carry only a pose; they exist to offset and rotate the parts
     * attached beneath them. Each child's offset is measured in its parent's space, so moving a
     * group moves every box below it. The last three values of each pose are angles in radians, so
     * 0.4363 is about 25 degrees and 1.5708 a quarter turn.
     */
    static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        // Only "whole" is attached to this root, so the pose of "whole" is shared by the entire
        // model.
        PartDefinition partdefinition = meshdefinition.m_171576_();

        // Unrotated boxes of the main body, each given by an origin and a size, in a space where y
        // grows downward. The 100 by 11 by 100 slab spans y -11 to 0, and the pose's y offset of
        // 24 moves that bottom face to y 24. The four 14 by 64 by 14 pillars run from y -75 to -11
        // (-75 + 64), ending on the slab top. The 81-wide band spans y -88 to -77 and the 130-wide
        // roof spans y -91 to -88, so each layer rests on the one below.
        PartDefinition whole = partdefinition.m_171599_("whole", CubeListBuilder.m_171558_().m_171514_(224, 527).m_171488_(32.0F, -75.0F, 32.0F, 14.0F, 64.0F, 14.0F, new CubeDeformation(0.0F))
                .m_171514_(244, 380).m_171488_(-24.0F, -135.6F, -24.0F, 48.0F, 35.0F, 48.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 244).m_171488_(-36.5F, -88.0F, -37.0F, 73.0F, 77.0F, 73.0F, new CubeDeformation(0.0F))
                .m_171514_(168, 522).m_171488_(32.0F, -75.0F, -45.0F, 14.0F, 64.0F, 14.0F, new CubeDeformation(0.0F))
                .m_171514_(112, 522).m_171488_(-46.0F, -75.0F, 32.0F, 14.0F, 64.0F, 14.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-65.0F, -91.0F, -64.9F, 130.0F, 3.0F, 130.0F, new CubeDeformation(0.0F))
                .m_171514_(292, 244).m_171488_(-41.0F, -88.0F, -40.9F, 81.0F, 11.0F, 81.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 133).m_171488_(-50.0F, -11.0F, -50.0F, 100.0F, 11.0F, 100.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 133).m_171488_(-46.0F, -75.0F, -45.0F, 14.0F, 64.0F, 14.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 0).m_171488_(-2.0F, -132.6F, -30.0F, 4.0F, 6.0F, 60.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 24.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // cube_r1 and cube_r22 are mirror images across x = 0. Their pivots are at x -16 and 16,
        // with rolls of 0.4363 and -0.4363. cube_r22's boxes are cube_r1's with x mapped to -(x +
        // width), so the 6-wide box at -23 becomes -(-23 + 6) = 17. Boxes in these children are
        // placed relative to the pivot, so they turn about it.
        whole.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(292, 306).m_171488_(-23.0F, -7.0F, -4.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(92, 66).m_171488_(-23.0F, -19.0F, -4.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-16.0F, -122.6F, 0.0F, 0.0F, 0.0F, 0.4363F));

        // cube_r2, cube_r3, cube_r20 and cube_r29 are 127 by 44 boxes of zero height, which makes
        // each a flat sheet. There is one on each side of the roof, at offsets near z -63.5, z
        // 63.7, x 63 and x -63, and each is tipped by 0.4363 radians. cube_r3's roll of 3.1416, a
        // half turn, flips it to face the other way.
        whole.m_171599_("cube_r2", CubeListBuilder.m_171558_().m_171514_(256, 133).m_171488_(-64.0F, -0.9F, 0.0F, 127.0F, 0.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, -89.3F, -63.5F, 0.4363F, 0.0F, 0.0F));

        whole.m_171599_("cube_r3", CubeListBuilder.m_171558_().m_171514_(256, 177).m_171488_(-63.0F, 1.0F, 0.3F, 127.0F, 0.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -91.4F, 63.7F, -2.7053F, 0.0F, 3.1416F));

        // cube_r4, cube_r5 and cube_r6 share the pivot (0, -131.6, 27.4), near the top of the
        // upper block at y -135.6. cube_r4 and cube_r5 differ only in the signs of yaw and roll.
        // Their boxes are x-mirrored: the 7-wide box at -8.8233 becomes -(-8.8233 + 7) = 1.8233.
        // This places them symmetrically on either side of cube_r6.
        whole.m_171599_("cube_r4", CubeListBuilder.m_171558_().m_171514_(40, 6).m_171488_(-8.8233F, -2.1619F, -1.1059F, 7.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 32).m_171488_(-8.8233F, -7.1619F, -1.1059F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -131.6F, 27.4F, 2.5596F, -0.1975F, 2.8518F));

        whole.m_171599_("cube_r5", CubeListBuilder.m_171558_().m_171514_(0, 10).m_171488_(6.8233F, -7.1619F, -1.1059F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 0).m_171488_(1.8233F, -2.1619F, -1.1059F, 7.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -131.6F, 27.4F, 2.5596F, 0.1975F, -2.8518F));

        whole.m_171599_("cube_r6", CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-2.5F, 4.0F, -3.0F, 5.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(31, 32).m_171488_(-4.0F, -4.0F, -3.0F, 8.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -131.6F, 27.4F, 2.5307F, 0.0F, 3.1416F));

        // cube_r7, cube_r9 and cube_r10 sit near z -27 to -28, across from the group pivoting at z
        // 27.4. cube_r9 and cube_r10 have pivots at x 2 and -2, opposite yaw and roll, and
        // x-mirrored boxes (0 with width 7 becomes -7).
        whole.m_171599_("cube_r7", CubeListBuilder.m_171558_().m_171514_(0, 66).m_171488_(-1.0F, 4.0F, -3.0F, 5.0F, 7.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(390, 71).m_171488_(-2.5F, -4.0F, -3.0F, 8.0F, 8.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.5F, -131.6F, -27.1F, -0.6109F, 0.0F, 0.0F));

        // cube_r8, cube_r11, cube_r12 and cube_r13 pivot at y -11 with yaw of ±0.7854 (45
        // degrees). Their boxes lie far out along z, so the turn carries them onto the diagonals.
        // In each, the 8 by 12 by 15 box ends where the 20 by 14 by 18 box begins: -78.8517 + 15 =
        // -63.8517.
        whole.m_171599_("cube_r8", CubeListBuilder.m_171558_().m_171514_(0, 32).m_171488_(-2.7979F, -77.0F, -78.8517F, 8.0F, 12.0F, 15.0F, new CubeDeformation(0.0F))
                .m_171514_(168, 425).m_171488_(-8.7979F, -77.0F, -63.8517F, 20.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.7F, -11.0F, 1.0F, 0.0F, 0.7854F, 0.0F));

        whole.m_171599_("cube_r9", CubeListBuilder.m_171558_().m_171514_(46, 46).m_171488_(5.0F, -8.0F, 0.0F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 12).m_171488_(0.0F, -3.0F, 0.0F, 7.0F, 3.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.0F, -132.1F, -28.1F, -0.582F, -0.1975F, -0.2898F));

        whole.m_171599_("cube_r10", CubeListBuilder.m_171558_().m_171514_(68, 53).m_171488_(-7.0F, -3.0F, 0.0F, 7.0F, 3.0F, 3.0F, new CubeDeformation(0.0F))
                .m_171514_(68, 0).m_171488_(-7.0F, -8.0F, 0.0F, 2.0F, 5.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-2.0F, -132.1F, -28.1F, -0.582F, 0.1975F, 0.2898F));

        whole.m_171599_("cube_r11", CubeListBuilder.m_171558_().m_171514_(0, 394).m_171488_(-2.3737F, -77.0F, 64.4569F, 8.0F, 12.0F, 15.0F, new CubeDeformation(0.0F))
                .m_171514_(528, 362).m_171488_(-8.3736F, -77.0F, 46.4569F, 20.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.6F, -11.0F, -0.7F, 0.0F, -0.7854F, 0.0F));

        whole.m_171599_("cube_r12", CubeListBuilder.m_171558_().m_171514_(390, 44).m_171488_(-5.2021F, -77.0F, -78.8517F, 8.0F, 12.0F, 15.0F, new CubeDeformation(0.0F))
                .m_171514_(534, 99).m_171488_(-11.2021F, -77.0F, -63.8517F, 20.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.7F, -11.0F, 1.0F, 0.0F, -0.7854F, 0.0F));

        whole.m_171599_("cube_r13", CubeListBuilder.m_171558_().m_171514_(535, 274).m_171488_(-11.6264F, -77.0F, 46.4569F, 20.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(228, 605).m_171488_(-5.6264F, -77.0F, 64.4569F, 8.0F, 12.0F, 15.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.6F, -11.0F, -0.7F, 0.0F, 0.7854F, 0.0F));

        // The 15 by 37 by 16 and 36 by 18 by 20 boxes of cube_r14 to cube_r18 and cube_r21 hang
        // from pivots at x ±45, y -96, just above the roof. The sign of x decides the signs of
        // roll (0.4363) and yaw, so the two sides lean in mirror image.
        whole.m_171599_("cube_r14", CubeListBuilder.m_171558_().m_171514_(68, 0).m_171488_(19.0F, -35.0F, 0.0F, 15.0F, 37.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(45.0F, -96.0F, -28.0F, 0.0F, 0.1309F, -0.4363F));

        whole.m_171599_("cube_r15", CubeListBuilder.m_171558_().m_171514_(0, 66).m_171488_(-15.0F, -14.0F, -10.0F, 36.0F, 18.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(45.0F, -96.0F, -20.0F, 0.0F, 0.1309F, -0.4363F));

        whole.m_171599_("cube_r16", CubeListBuilder.m_171558_().m_171514_(0, 244).m_171488_(-34.0F, -35.0F, -8.0F, 15.0F, 37.0F, 16.0F, new CubeDeformation(0.0F))
                .m_171514_(507, 44).m_171488_(-21.0F, -14.0F, -10.0F, 36.0F, 18.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-45.0F, -96.0F, 20.0F, 0.0F, 0.1309F, 0.4363F));

        whole.m_171599_("cube_r17", CubeListBuilder.m_171558_().m_171514_(0, 512).m_171488_(-15.0F, -14.0F, -10.0F, 36.0F, 18.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(45.0F, -96.0F, 20.0F, 0.0F, -0.1309F, -0.4363F));

        whole.m_171599_("cube_r18", CubeListBuilder.m_171558_().m_171514_(280, 527).m_171488_(-34.0F, -35.0F, 0.0F, 15.0F, 37.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-45.0F, -96.0F, -28.0F, 0.0F, -0.1309F, 0.4363F));

        // Carries the 15 by 37 by 16 box for the x 45, z 20 side with the same angles as cube_r17,
        // but from its own pivot at (55, -115, 20).
        whole.m_171599_("cube_r19", CubeListBuilder.m_171558_().m_171514_(535, 221).m_171488_(2.0534F, -22.0063F, -5.7689F, 15.0F, 37.0F, 16.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(55.0F, -115.0F, 20.0F, 0.0F, -0.1309F, -0.4363F));

        // cube_r20 and cube_r29 turn the same sheet a quarter turn about y (-1.5708 and 1.5708) to
        // reach the x = 63 and x = -63 sides. Their rolls have opposite signs, so the two lean in
        // mirror image.
        whole.m_171599_("cube_r20", CubeListBuilder.m_171558_().m_171514_(346, 0).m_171488_(-64.0F, 0.6F, 0.0F, 127.0F, 0.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(63.0F, -91.1F, 0.0F, 0.0F, -1.5708F, 0.4363F));

        whole.m_171599_("cube_r21", CubeListBuilder.m_171558_().m_171514_(508, 515).m_171488_(-21.0F, -14.0F, -10.0F, 36.0F, 18.0F, 20.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-45.0F, -96.0F, -20.0F, 0.0F, -0.1309F, 0.4363F));

        whole.m_171599_("cube_r22", CubeListBuilder.m_171558_().m_171514_(88, 104).m_171488_(17.0F, -19.0F, -4.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(476, 221).m_171488_(-7.0F, -7.0F, -4.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(16.0F, -122.6F, 0.0F, 0.0F, 0.0F, -0.4363F));

        // cube_r23 to cube_r26 repeat cube_r1's bar and upright at four pivots (±11, -120.6, -14
        // or 13). Whenever the pivot's x changes sign, the signs of yaw (0.2618 or 0.2457) and
        // roll (about 0.35) flip with it. This keeps the set symmetric across x = 0.
        whole.m_171599_("cube_r23", CubeListBuilder.m_171558_().m_171514_(586, 360).m_171488_(-7.0F, -7.0F, -4.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 297).m_171488_(17.0F, -19.0F, -4.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(11.0F, -120.6F, -14.0F, 0.0F, 0.2618F, -0.3491F));

        whole.m_171599_("cube_r24", CubeListBuilder.m_171558_().m_171514_(26, 297).m_171488_(-23.0F, -19.0F, -3.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(597, 227).m_171488_(-23.0F, -7.0F, -3.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-11.0F, -120.6F, 13.0F, 0.0914F, 0.2457F, 0.3604F));

        whole.m_171599_("cube_r25", CubeListBuilder.m_171558_().m_171514_(597, 241).m_171488_(-7.0F, -7.0F, -3.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(340, 275).m_171488_(17.0F, -19.0F, -3.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(11.0F, -120.6F, 13.0F, 0.0914F, -0.2457F, -0.3604F));

        whole.m_171599_("cube_r26", CubeListBuilder.m_171558_().m_171514_(340, 244).m_171488_(-23.0F, -19.0F, -4.0F, 6.0F, 12.0F, 7.0F, new CubeDeformation(0.0F))
                .m_171514_(599, 44).m_171488_(-23.0F, -7.0F, -4.0F, 30.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-11.0F, -120.6F, -14.0F, 0.0F, -0.2618F, 0.3491F));

        // Two 33 by 4 by 51 slabs start at the shared pivot (0, -131.6, 0.5), one reaching toward
        // +x and one toward -x. They are rolled +0.3491 and -0.3491 (about 20 degrees), so they
        // slope in opposite directions from x = 0. There, the 4 by 6 by 60 box in "whole" spans z
        // -30 to 30.
        whole.m_171599_("cube_r27", CubeListBuilder.m_171558_().m_171514_(390, 44).m_171488_(0.0F, 0.0F, -26.0F, 33.0F, 4.0F, 51.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -131.6F, 0.5F, 0.0F, 0.0F, 0.3491F));

        whole.m_171599_("cube_r28", CubeListBuilder.m_171558_().m_171514_(0, 394).m_171488_(-33.0F, 0.0F, -26.0F, 33.0F, 4.0F, 51.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -131.6F, 0.5F, 0.0F, 0.0F, -0.3491F));

        whole.m_171599_("cube_r29", CubeListBuilder.m_171558_().m_171514_(248, 336).m_171488_(-63.0F, 0.6F, 0.0F, 127.0F, 0.0F, 44.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-63.0F, -91.1F, 0.0F, 0.0F, 1.5708F, -0.4363F));

        // cube_r30 to cube_r33 each hold one 3 by 69 by 3 rod with identical box coordinates, all
        // from the pivot (0, -89, 0) at roof level. Only the angles differ (yaw ±0.7854, pitch
        // 1.8762 or -1.2654, roll 0 or ±3.1416), so a change to the rod must be made in all four.
        whole.m_171599_("cube_r30", CubeListBuilder.m_171558_().m_171514_(56, 133).m_171488_(-1.5F, -93.495F, 27.4294F, 3.0F, 69.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -89.0F, 0.0F, 1.8762F, -0.7854F, 0.0F));

        whole.m_171599_("cube_r31", CubeListBuilder.m_171558_().m_171514_(68, 133).m_171488_(-1.5F, -93.495F, 27.4294F, 3.0F, 69.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -89.0F, 0.0F, 1.8762F, 0.7854F, 0.0F));

        whole.m_171599_("cube_r32", CubeListBuilder.m_171558_().m_171514_(80, 133).m_171488_(-1.5F, -93.495F, 27.4294F, 3.0F, 69.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -89.0F, 0.0F, -1.2654F, 0.7854F, -3.1416F));

        whole.m_171599_("cube_r33", CubeListBuilder.m_171558_().m_171514_(216, 605).m_171488_(-1.5F, -93.495F, 27.4294F, 3.0F, 69.0F, 3.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, -89.0F, 0.0F, -1.2654F, -0.7854F, 3.1416F));

        // BottomMaw4 has no rotation, so its children's pivots are its offset plus theirs. For
        // example, cube_r34 pivots at (-36.5 + 35.1, -32 - 21.5, 26 - 28.8) = (-1.4, -53.5, -2.8)
        // in the space of "whole".
        PartDefinition BottomMaw4 = whole.m_171599_("BottomMaw4", CubeListBuilder.m_171558_(), PartPose.m_171423_(-36.5F, -32.0F, 26.0F, 0.0F, 0.0F, 0.0F));

        // Both BottomMaw4 slabs are yawed a quarter turn and rolled -0.0873 (about 5 degrees). In
        // local y, the 49 by 8 by 23 slab spans 18.2 to 26.2, just above the 47 by 10 by 22 slab
        // at 26 to 36.
        BottomMaw4.m_171599_("cube_r34", CubeListBuilder.m_171558_().m_171514_(0, 480).m_171488_(-25.3F, 26.0F, -58.2F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(35.1F, -21.5F, -28.8F, 0.0F, 1.5708F, -0.0873F));

        BottomMaw4.m_171599_("cube_r35", CubeListBuilder.m_171558_().m_171514_(390, 99).m_171488_(-26.3F, 18.2F, -61.0F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(36.8F, -21.5F, -28.8F, 0.0F, 1.5708F, -0.0873F));

        // BottomMaw3's two children use pitch -3.0543, which is a half turn less 0.0873, with roll
        // -3.1416. Their pivots differ by one unit in y and z (-21.3 against -20.3, -37 against
        // -36).
        PartDefinition BottomMaw3 = whole.m_171599_("BottomMaw3", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -32.0F, 36.0F, 0.0F, 0.0F, 0.0F));

        BottomMaw3.m_171599_("cube_r36", CubeListBuilder.m_171558_().m_171514_(116, 490).m_171488_(-21.7F, 25.7825F, -60.0F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2F, -21.3F, -37.0F, -3.0543F, 0.0F, -3.1416F));

        BottomMaw3.m_171599_("cube_r37", CubeListBuilder.m_171558_().m_171514_(117, 394).m_171488_(-22.7F, 17.1F, -60.0F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2F, -20.3F, -36.0F, -3.0543F, 0.0F, -3.1416F));

        // BottomMaw2 keeps both slabs in one child, yawed -1.5708 and rolled 0.0873. These are
        // BottomMaw4's angles with signs flipped, matching its place at x 36 instead of -36.5.
        PartDefinition BottomMaw2 = whole.m_171599_("BottomMaw2", CubeListBuilder.m_171558_(), PartPose.m_171423_(36.0F, -14.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        BottomMaw2.m_171599_("cube_r38", CubeListBuilder.m_171558_().m_171514_(370, 505).m_171488_(-25.3F, 26.0F, -59.8F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 449).m_171488_(-26.3F, 18.0F, -60.6933F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-35.7F, -39.2F, 1.8F, 0.0F, -1.5708F, 0.0873F));

        // Skull1 to Skull4 sit at (±67.5, -88, ±67.5), just beyond the roof edge at ±65 (130 / 2).
        // Each has a 1 by 10 by 1 post spanning y -1 to 9 and an 8-unit cube. In Skull4 and Skull3
        // the cube is in a child turned a quarter turn about y that pivots at y 1, with the box
        // starting at 8. It therefore covers y 9 to 17, the same span Skull1 and Skull2 give their
        // unrotated cube directly.
        PartDefinition Skull4 = whole.m_171599_("Skull4", CubeListBuilder.m_171558_().m_171514_(764, 72).m_171488_(-0.5F, -1.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-67.5F, -88.0F, 67.5F, 0.0F, 0.0F, 0.0F));

        Skull4.m_171599_("cube_r39", CubeListBuilder.m_171558_().m_171514_(863, 878).m_171488_(-3.5F, 8.0F, -4.5F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.5F, 1.0F, 0.5F, 0.0F, 1.5708F, 0.0F));

        // CowSkulls has a zero pose, so it only groups its twelve children. Each child repeats one
        // five-box set: two 6 by 11 by 6 uprights, a 38 by 6 by 6 bar, a 16 by 18 by 18 box and an
        // 11 by 14 by 18 box. Each copy has its own pivot and angles, but all of them reuse the
        // same five texture regions.
        PartDefinition CowSkulls = whole.m_171599_("CowSkulls", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // cube_r40 to cube_r42 call m_171480_ before each box. Their x coordinates reflect those
        // of the later copies about x = 0, with x and width w mapping to -(x + w). So the 6-wide
        // box at -18.9374 here matches 12.9374 in cube_r43, and the 38-wide bar at -18.9374
        // matches -19.0626.
        CowSkulls.m_171599_("cube_r40", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171480_().m_171488_(-18.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171480_().m_171488_(-18.9374F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171480_().m_171488_(-7.9374F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171480_().m_171488_(-5.4374F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171480_().m_171488_(13.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, -1.0F, -1.5708F, -1.5272F, 1.5708F));

        CowSkulls.m_171599_("cube_r41", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171480_().m_171488_(-18.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171480_().m_171488_(13.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171480_().m_171488_(-18.9374F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171480_().m_171488_(-7.9374F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171480_().m_171488_(-5.4374F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 2.0F, -3.0F, 0.0F, -1.0472F, 0.0F));

        CowSkulls.m_171599_("cube_r42", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171480_().m_171488_(-18.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171480_().m_171488_(-7.9374F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171480_().m_171488_(13.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171480_().m_171488_(-18.9374F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171480_().m_171488_(-5.4374F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(4.0F, 2.0F, 2.0F, -2.9918F, -1.0406F, 2.9684F));

        CowSkulls.m_171599_("cube_r43", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-4.0F, 2.0F, -3.0F, -0.1498F, 1.0406F, -0.1732F));

        CowSkulls.m_171599_("cube_r44", CubeListBuilder.m_171558_().m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(1.0F, 2.0F, -1.0F, 1.5708F, 1.5272F, 1.5708F));

        CowSkulls.m_171599_("cube_r45", CubeListBuilder.m_171558_().m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, -1.0F, -0.0503F, 0.5214F, -0.1007F));

        CowSkulls.m_171599_("cube_r46", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171488_(13.5906F, -31.7336F, -8.8471F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171488_(-4.9094F, -15.7336F, -33.8471F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-7.4094F, -19.7336F, -15.8471F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-18.4094F, -31.7336F, -8.8471F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-18.4094F, -20.7336F, -8.8471F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(32.0F, 2.0F, -57.0F, 0.0275F, -0.6539F, -0.0545F));

        // cube_r47 has zero rotation. Its pivot moves from z -1 to -74 while its box z values grow
        // by 73, so its boxes land where an unrotated copy pivoting at (0, 2, -1) would put them:
        // -74 - 23.9785 = -1 - 96.9785 = -97.9785.
        CowSkulls.m_171599_("cube_r47", CubeListBuilder.m_171558_().m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -23.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, 1.0215F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -5.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, 1.0215F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, 1.0215F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, -74.0F, 0.0F, 0.0F, 0.0F));

        CowSkulls.m_171599_("cube_r48", CubeListBuilder.m_171558_().m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, -1.0F, -3.1164F, -0.523F, 3.0912F));

        CowSkulls.m_171599_("cube_r49", CubeListBuilder.m_171558_().m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -96.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -78.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -71.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -71.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, -1.0F, 3.0913F, 0.5214F, 3.0409F));

        // A half turn about x followed by one about z equals a half turn about y. With only the
        // small yaw of 0.0873 between them, this copy at pivot z 65 ends up turned nearly a half
        // turn from the unrotated set.
        CowSkulls.m_171599_("cube_r50", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171488_(12.9374F, -31.7336F, -5.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-19.0626F, -31.7336F, -5.9785F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-19.0626F, -20.7336F, -5.9785F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-8.0626F, -19.7336F, -12.9785F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171488_(-5.5626F, -15.7336F, -30.9785F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(0.0F, 2.0F, 65.0F, 3.1416F, 0.0873F, 3.1416F));

        CowSkulls.m_171599_("cube_r51", CubeListBuilder.m_171558_().m_171514_(500, 589).m_171488_(15.0881F, -31.7336F, -25.7035F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(558, 589).m_171488_(-16.9119F, -31.7336F, -25.7035F, 6.0F, 11.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(581, 215).m_171488_(-16.9119F, -20.7336F, -25.7035F, 38.0F, 6.0F, 6.0F, new CubeDeformation(0.0F))
                .m_171514_(50, 582).m_171488_(-5.9119F, -19.7336F, -32.7035F, 16.0F, 18.0F, 18.0F, new CubeDeformation(0.0F))
                .m_171514_(604, 114).m_171488_(-3.4119F, -15.7336F, -50.7035F, 11.0F, 14.0F, 18.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-43.0F, 2.0F, 25.0F, -3.06F, 1.0891F, -3.0474F));

        PartDefinition Skull3 = whole.m_171599_("Skull3", CubeListBuilder.m_171558_().m_171514_(764, 72).m_171488_(-0.5F, -1.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(67.5F, -88.0F, 67.5F, 0.0F, 0.0F, 0.0F));

        // This cube is Skull4's cube reflected in x: -4.5 against -3.5 with width 8, pivot x -0.5
        // against 0.5, and yaw -1.5708 against 1.5708. That matches Skull3's corner at x +67.5.
        Skull3.m_171599_("cube_r52", CubeListBuilder.m_171558_().m_171514_(863, 878).m_171480_().m_171488_(-4.5F, 8.0F, -4.5F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-0.5F, 1.0F, 0.5F, 0.0F, -1.5708F, 0.0F));

        // Skull2 and Skull1 place the cube straight in the group with no rotated child. Skull2's
        // boxes follow m_171480_ as Skull3's do, while Skull1's boxes do not.
        whole.m_171599_("Skull2", CubeListBuilder.m_171558_().m_171514_(863, 878).m_171480_().m_171488_(-4.0F, 9.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(764, 72).m_171480_().m_171488_(-0.5F, -1.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(67.5F, -88.0F, -67.5F, 0.0F, 0.0F, 0.0F));

        whole.m_171599_("Skull1", CubeListBuilder.m_171558_().m_171514_(764, 72).m_171488_(-0.5F, -1.0F, -0.5F, 1.0F, 10.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(863, 878).m_171488_(-4.0F, 9.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-67.5F, -88.0F, -67.5F, 0.0F, 0.0F, 0.0F));

        // Maw4 pairs with BottomMaw4 on the same side, with the same yaw but the opposite roll
        // (0.0873 against -0.0873). The two halves therefore differ in roll by 0.1746 radians,
        // about 10 degrees.
        PartDefinition Maw4 = whole.m_171599_("Maw4", CubeListBuilder.m_171558_(), PartPose.m_171423_(-36.5F, -53.5F, 26.0F, 0.0F, 0.0F, 0.0F));

        Maw4.m_171599_("cube_r53", CubeListBuilder.m_171558_().m_171514_(376, 473).m_171488_(-25.3F, -14.0F, -58.2F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F))
                .m_171514_(388, 380).m_171488_(-26.3F, -4.0F, -59.2F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(36.8F, -0.5F, -28.8F, 0.0F, 1.5708F, 0.0873F));

        // Maw3's child uses pitch 3.0543 and roll 3.1416, the positive counterparts of the angles
        // in BottomMaw3's children.
        PartDefinition Maw3 = whole.m_171599_("Maw3", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -53.0F, 36.0F, 0.0F, 0.0F, 0.0F));

        Maw3.m_171599_("cube_r54", CubeListBuilder.m_171558_().m_171514_(492, 483).m_171488_(-21.7F, -15.0F, -58.0F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F))
                .m_171514_(436, 411).m_171488_(-22.7F, -5.0F, -59.0F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(2.2F, 0.0F, -37.0F, 3.0543F, 0.0F, 3.1416F));

        // Maw2 sits at y -71 and its child pivots 18 lower, at -53 in the space of "whole". That
        // is nearly level with BottomMaw2's child at -14 - 39.2 = -53.2. The boxes' own y ranges
        // then keep the two apart: -15 to 3 here, 18 to 36 there.
        PartDefinition Maw2 = whole.m_171599_("Maw2", CubeListBuilder.m_171558_(), PartPose.m_171423_(36.0F, -71.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        Maw2.m_171599_("cube_r55", CubeListBuilder.m_171558_().m_171514_(254, 495).m_171488_(-25.3F, -15.0F, -57.8F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F))
                .m_171514_(413, 442).m_171488_(-26.3F, -5.0F, -58.8F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-35.7F, 18.0F, 1.8F, 0.0F, -1.5708F, -0.0873F));

        // mainmaw adds a second level of grouping at (-1, -43, -37), toward the -z face. It holds
        // BottomMaw 11 units lower and Maw1 10 units higher, so moving mainmaw shifts both halves
        // together.
        PartDefinition mainmaw = whole.m_171599_("mainmaw", CubeListBuilder.m_171558_(), PartPose.m_171423_(-1.0F, -43.0F, -37.0F, 0.0F, 0.0F, 0.0F));

        PartDefinition BottomMaw = mainmaw.m_171599_("BottomMaw", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, 11.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // With the parents' offsets added, cube_r56 pivots at (-1 - 1.3, -43 + 11 - 20.5, -37 +
        // 36.2) = (-2.3, -52.5, -0.8) in the space of "whole". Its pitch of 0.0873 is the opposite
        // of the -0.0873 used in Maw1's children.
        BottomMaw.m_171599_("cube_r56", CubeListBuilder.m_171558_().m_171514_(219, 275).m_171488_(-22.7F, 17.0F, -61.0F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.3F, -20.5F, 36.2F, 0.0873F, 0.0F, 0.0F));

        BottomMaw.m_171599_("cube_r57", CubeListBuilder.m_171558_().m_171514_(260, 463).m_171488_(-21.7F, 26.0F, -60.0F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.3F, -21.5F, 36.2F, 0.0873F, 0.0F, 0.0F));

        PartDefinition Maw1 = mainmaw.m_171599_("Maw1", CubeListBuilder.m_171558_(), PartPose.m_171423_(0.0F, -10.0F, 0.0F, 0.0F, 0.0F, 0.0F));

        // Maw1 keeps its two slabs in separate children with pivots 0.2 apart in z (36.4 and
        // 36.2), while Maw4, Maw3 and BottomMaw2 keep both slabs in one child.
        Maw1.m_171599_("cube_r58", CubeListBuilder.m_171558_().m_171514_(219, 244).m_171488_(-22.7F, -5.0F, -59.0F, 49.0F, 8.0F, 23.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.3F, 0.0F, 36.4F, -0.0873F, 0.0F, 0.0F));

        Maw1.m_171599_("cube_r59", CubeListBuilder.m_171558_().m_171514_(122, 458).m_171488_(-21.7F, -14.8624F, -57.863F, 47.0F, 10.0F, 22.0F, new CubeDeformation(0.0F)), PartPose.m_171423_(-1.3F, 0.0F, 36.2F, -0.0873F, 0.0F, 0.0F));
        // A box needs 2 × (width + depth) columns and depth + height rows of the texture, starting
        // at its offset pair. The 130 by 3 by 130 roof at (0, 0) needs 520 by 133, so the 100-wide
        // slab's region starts at row 133. That slab needs 111 rows and ends at row 244, where the
        // 73-wide block starts. The corner cubes at (863, 878) need 32 by 16 and end at 895 by
        // 894, inside 1024.
        return LayerDefinition.m_171565_(meshdefinition, 1024, 1024);
    }

    /**
     * Left empty, and every argument is ignored. Each part keeps the pose createBodyLayer gave it,
     * so the model looks the same for every entity and every tick.
     */
    @Override
    public void m_6973_(MalevolentShrineEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
        // Passes the pose stack, vertex buffer, packed light, overlay and colour multipliers
        // straight to root, which reaches every child. The model adds no transform or tint of its
        // own.
        this.root.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
