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
import net.minecraft.util.Mth;
import net.quavivel.entity.EntitySharinganCrow;

/**
 * Class-based model for the Sharingan Crow.
 *
 * Animation features:
 *   - flight blending between flapping and gliding, driven by horizontal speed
 *   - wings, tail and legs fold in when the crow is grounded and still
 *   - the scroll is shown while the crow carries an item
 *   - flight attitude: pitch from vertical velocity + body bank into turns
 *
 * Part hierarchy:
 *   root → body { neck→head, wingR/L (chain), tail, legR/L, scroll }
 */
public class ModelSharinganCrow extends EntityModel<EntitySharinganCrow> {

    public static final ModelLayerLocation LAYER_LOCATION =
            new ModelLayerLocation(new ResourceLocation("quavivel", "sharingan_crow"), "main");

    /**
     * This is π/180, used to turn the degree literals below into radians.
     */
    private static final float DEG = 0.017453292F;
    private static final float BODY_Y0 = 16f;

    // ───── Body chain ─────
    private final ModelPart body, neck, head;
    private final ModelPart scroll;

    // ───── Wings ─────
    private final ModelPart wingR, wingR_mid, wingR_tip;
    private final ModelPart wingL, wingL_mid, wingL_tip;

    // ───── Tail ─────
    private final ModelPart tail;

    // ───── Legs ─────
    private final ModelPart legR, legL;

    // Blended fold (so the crow phases smoothly between perched and flying)
    // and a one-shot reset when the entity instance changes.
    private float foldBlend = 1f;
    /**
     * MIN_VALUE acts as a sentinel that no entity id matches, so the first crow rendered triggers
     * a reset.
     */
    private int lastEntityId = Integer.MIN_VALUE;

    // Smoothed body-attitude (flight pitch + bank), eased across frames.
    private float bodyPitchSmooth = 0f;
    private float bodyRollSmooth = 0f;

    public ModelSharinganCrow(ModelPart root) {
        // Resolve each part by path from the mesh root.
        this.body = root.m_171324_("body");
        ModelPart neckAnchor = body.m_171324_("neck");
        this.neck = neckAnchor;
        this.head = neck.m_171324_("head");
        this.scroll = body.m_171324_("scroll");

        this.wingR = body.m_171324_("wingR");
        this.wingR_mid = wingR.m_171324_("wingR_mid");
        this.wingR_tip = wingR_mid.m_171324_("wingR_tip");

        this.wingL = body.m_171324_("wingL");
        this.wingL_mid = wingL.m_171324_("wingL_mid");
        this.wingL_tip = wingL_mid.m_171324_("wingL_tip");

        this.tail = body.m_171324_("tail");

        this.legR = body.m_171324_("legR");
        this.legL = body.m_171324_("legL");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // ────── body ──────
        PartDefinition body = root.m_171599_("body", CubeListBuilder.m_171558_()
                .m_171514_(1, 1).m_171481_(-3.0F, -2.5F, -4.5F, 6.0F, 5.5F, 8.5F)
                .m_171514_(1, 17).m_171481_(-2.6F, -1.8F, -6.0F, 5.2F, 5.0F, 2.0F)
                .m_171514_(77, 1).m_171481_(-2.6F, -2.8F, -3.5F, 5.2F, 1.3F, 7.0F)
                .m_171514_(92, 17).m_171481_(-2.3F, -1.0F, 3.8F, 4.6F, 3.8F, 2.2F),
                PartPose.m_171419_(0, 16, 0));

        // "neck" is an empty pivot, and its child also named "neck" holds the cube tilted -40°.
        // The constructor resolves "head" under the pivot, so the head does not take on that tilt.
        PartDefinition neck = body.m_171599_("neck", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, -2.0F, -4.5F));
        neck.m_171599_("neck", CubeListBuilder.m_171558_()
                .m_171514_(18, 17).m_171481_(-2.0F, -2.0F, -1.5F, 4.0F, 3.5F, 3.5F),
                PartPose.m_171423_(0, 0, 0, -0.6981f, 0, 0));

        PartDefinition head = neck.m_171599_("head", CubeListBuilder.m_171558_()
                .m_171514_(103, 1).m_171481_(-2.2F, -2.4F, -2.0F, 4.4F, 4.2F, 4.4F)
                .m_171514_(69, 26).m_171481_(-1.8F, 1.4F, -1.5F, 3.6F, 1.0F, 3.0F)
                .m_171514_(71, 35).m_171481_(-2.35F, -1.0F, -1.0F, 0.35F, 1.1F, 1.1F)
                .m_171514_(75, 35).m_171481_(2.0F, -1.0F, -1.0F, 0.35F, 1.1F, 1.1F),
                PartPose.m_171419_(0, -3.0F, -1.5F));

        PartDefinition beak = head.m_171599_("beak", CubeListBuilder.m_171558_()
                .m_171514_(86, 26).m_171481_(-1.1F, -0.6F, -2.0F, 2.2F, 1.1F, 2.2F)
                .m_171514_(52, 35).m_171481_(-0.6F, -0.2F, -3.4F, 1.2F, 0.7F, 1.6F),
                PartPose.m_171419_(0, 0, -2.0F));
        beak.m_171599_("beakL", CubeListBuilder.m_171558_()
                .m_171514_(60, 35).m_171481_(-0.95F, -0.55F, -1.8F, 1.9F, 0.65F, 2.0F),
                PartPose.m_171423_(0, 1, 0, 0.0349f, 0, 0));

        // ────── scroll (shown while carrying) ──────
        PartDefinition scroll = body.m_171599_("scroll", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, 1.0F, -5.8F));
        scroll.m_171599_("scrollRoll", CubeListBuilder.m_171558_()
                .m_171514_(96, 26).m_171481_(-1.5F, -1.0F, -0.8F, 3.0F, 1.8F, 1.6F),
                PartPose.m_171423_(0, 0, 0, -0.3491f, 0, 0));
        scroll.m_171599_("scrollCapR", CubeListBuilder.m_171558_()
                .m_171514_(108, 26).m_171481_(-1.7F, -1.2F, -0.9F, 0.4F, 2.2F, 1.8F),
                PartPose.m_171423_(0, 0, 0, -0.3491f, 0, 0));
        scroll.m_171599_("scrollCapL", CubeListBuilder.m_171558_()
                .m_171514_(116, 26).m_171481_(1.3F, -1.2F, -0.9F, 0.4F, 2.2F, 1.8F),
                PartPose.m_171423_(0, 0, 0, -0.3491f, 0, 0));
        scroll.m_171599_("scrollTie", CubeListBuilder.m_171558_()
                .m_171514_(24, 26).m_171481_(-0.4F, -1.3F, -1.0F, 0.8F, 2.4F, 2.0F),
                PartPose.m_171423_(0, 0, 0, -0.3491f, 0, 0));

        // ────── wing chains (pivot rests at body sides) ──────
        // Right wing
        PartDefinition wingR = body.m_171599_("wingR", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-3.0F, -1.8F, -2.0F));
        wingR.m_171599_("wingR_humerus", CubeListBuilder.m_171558_()
                .m_171514_(35, 17).m_171481_(-0.8F, -0.9F, -1.8F, 0.9F, 1.5F, 4.8F),
                PartPose.m_171423_(0, 0, 0, 0, 0, -0.1396f));
        PartDefinition wingR_mid = wingR.m_171599_("wingR_mid", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(-0.2F, 0.2F, 2.8F));
        wingR_mid.m_171599_("wingR_ulna", CubeListBuilder.m_171558_()
                .m_171514_(49, 17).m_171481_(-0.7F, -0.9F, 0.0F, 0.9F, 1.5F, 4.7F),
                PartPose.m_171423_(0, 0, 0, 0, 0, -0.1047f));
        wingR_mid.m_171599_("wingR_tip", CubeListBuilder.m_171558_()
                .m_171514_(32, 1).m_171481_(-0.6F, -1.0F, 0.0F, 0.8F, 1.9F, 9.0F),
                PartPose.m_171419_(0.1F, 0.3F, 4.2F));

        // Left wing — mirror of right
        PartDefinition wingL = body.m_171599_("wingL", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(3.0F, -1.8F, -2.0F));
        wingL.m_171599_("wingL_humerus", CubeListBuilder.m_171558_()
                .m_171514_(64, 17).m_171481_(-0.1F, -0.9F, -1.8F, 0.9F, 1.5F, 4.8F),
                PartPose.m_171423_(0, 0, 0, 0, 0, 0.1396f));
        PartDefinition wingL_mid = wingL.m_171599_("wingL_mid", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0.2F, 0.2F, 2.8F));
        wingL_mid.m_171599_("wingL_ulna", CubeListBuilder.m_171558_()
                .m_171514_(77, 17).m_171481_(-0.2F, -0.9F, 0.0F, 0.9F, 1.5F, 4.7F),
                PartPose.m_171423_(0, 0, 0, 0, 0, 0.1047f));
        wingL_mid.m_171599_("wingL_tip", CubeListBuilder.m_171558_()
                .m_171514_(55, 1).m_171481_(-0.2F, -1.0F, 0.0F, 0.8F, 1.9F, 9.0F),
                PartPose.m_171419_(-0.1F, 0.3F, 4.2F));

        // ────── tail ──────
        PartDefinition tail = body.m_171599_("tail", CubeListBuilder.m_171558_(),
                PartPose.m_171419_(0, -0.7F, 5.5F));
        tail.m_171599_("tailBase", CubeListBuilder.m_171558_()
                .m_171514_(32, 26).m_171481_(-2.3F, -0.5F, 0.0F, 4.6F, 1.0F, 3.5F),
                PartPose.m_171423_(0, 0, 0, 0.1396f, 0, 0));
        tail.m_171599_("tailMid", CubeListBuilder.m_171558_()
                .m_171514_(1, 26).m_171481_(-2.8F, -0.4F, 0.0F, 5.6F, 0.8F, 4.5F),
                PartPose.m_171423_(0, 0.3F, 3.0F, 0.1047f, 0, 0));
        tail.m_171599_("tailTip", CubeListBuilder.m_171558_()
                .m_171514_(2, 34).m_171481_(-2.2F, -0.3F, 0.0F, 4.4F, 0.6F, 3.0F),
                PartPose.m_171423_(0, 0.5F, 7.0F, 0.0873f, 0, 0));

        // ────── legs ──────
        PartDefinition legR = body.m_171599_("legR", CubeListBuilder.m_171558_()
                .m_171514_(51, 26).m_171481_(-0.7F, -0.2F, -0.8F, 1.4F, 3.2F, 1.7F)
                .m_171514_(19, 34).m_171481_(-0.5F, 2.7F, -0.6F, 1.0F, 2.5F, 1.2F)
                .m_171514_(25, 34).m_171481_(-0.4F, 5.1F, -2.4F, 0.8F, 0.9F, 2.9F)
                .m_171514_(88, 35).m_171481_(-0.3F, 5.2F, 0.3F, 0.6F, 0.8F, 1.3F)
                .m_171514_(108, 35).m_171481_(-0.25F, 5.5F, -2.9F, 0.5F, 0.5F, 0.6F),
                PartPose.m_171419_(-1.3F, 2.0F, 0));
        // The part is named legR_toeR, and the matching left part is also named ...toeR. These are
        // not resolved in the constructor, so they only move with their leg.
        legR.m_171599_("legR_toeR", CubeListBuilder.m_171558_()
                .m_171514_(80, 34).m_171481_(-0.8F, -0.3F, -1.6F, 0.6F, 0.8F, 2.0F),
                PartPose.m_171423_(0, 5.5F, 0, 0, -0.4363f, 0));

        PartDefinition legL = body.m_171599_("legL", CubeListBuilder.m_171558_()
                .m_171514_(60, 26).m_171481_(-0.7F, -0.2F, -0.8F, 1.4F, 3.2F, 1.7F)
                .m_171514_(35, 34).m_171481_(-0.5F, 2.7F, -0.6F, 1.0F, 2.5F, 1.2F)
                .m_171514_(42, 34).m_171481_(-0.4F, 5.1F, -2.4F, 0.8F, 0.9F, 2.9F)
                .m_171514_(102, 35).m_171481_(-0.3F, 5.2F, 0.3F, 0.6F, 0.8F, 1.3F)
                .m_171514_(113, 35).m_171481_(-0.25F, 5.5F, -2.9F, 0.5F, 0.5F, 0.6F),
                PartPose.m_171419_(1.3F, 2.0F, 0));
        legL.m_171599_("legL_toeR", CubeListBuilder.m_171558_()
                .m_171514_(94, 35).m_171481_(0.2F, -0.3F, -1.6F, 0.6F, 0.8F, 2.0F),
                PartPose.m_171423_(0, 5.5F, 0, 0, 0.4363f, 0));

        // The texture size 128×128 must match the texture sheet that the UV offsets above index
        // into.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    /**
     * Drives the full crow rig from entity state + walk/age. Body-local
     * pivots mean the wing chain compounds humerus → mid → tip without any
     * explicit offset arithmetic.
     */
    @Override
    public void m_6973_(EntitySharinganCrow entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        // The scroll part is hidden unless the entity carries an item; a null entity always hides
        // it.
        this.scroll.f_104207_ = entity != null && entity.hasCarriedItem();

        // --- Glide vs flap, blended per-entity ----------------------------
        // A controlled crow always counts as airborne, so it never folds its
        // wings. Otherwise the crow folds only when grounded and nearly still.
        double hSpeed = 0.0;
        double vSpeed = 0.0;
        boolean controlled = entity != null && entity.isControlled();
        if (entity != null) {
            hSpeed = Math.hypot(entity.m_20185_() - entity.f_19854_, entity.m_20189_() - entity.f_19856_);
            vSpeed = entity.m_20186_() - entity.f_19855_;
        }
        boolean airborne = controlled || (entity != null && !entity.m_20096_());
        // The fold target is true only when not airborne and moving under 0.04 blocks horizontally
        // since the last tick; a controlled crow never meets it.
        boolean glideT = !airborne && entity != null && hSpeed < 0.04;
        // Exponential approach toward the fold target.
        if (entity != null && entity.m_19879_() != lastEntityId) {
            lastEntityId = entity.m_19879_();
            foldBlend = glideT ? 1f : 0f;
            bodyPitchSmooth = 0f;
            bodyRollSmooth = 0f;
        }
        // Each call closes 18% of the gap to the target, so after 10 frames from 0 toward 1 the
        // fold is about 1 - 0.82^10 ≈ 0.86. The rate is per render call, not per tick, so it runs
        // faster at higher frame rates.
        foldBlend += ((glideT ? 1f : 0f) - foldBlend) * 0.18f;
        float fold = foldBlend; // 0 = flying, 1 = folded

        // 0.3926991 is π/8 per tick, so one flap cycle takes 16 ticks; at 20 ticks a second that
        // is 7.85 rad/s.
        float phase = ageInTicks * 0.3926991f; // flap phase (≈ 8.0 rad/sec)
        // Rising reduces the glide blend so an ascent reads as a sustained flap
        // rather than a glide. hSpeed stays the live (speed-dependent) blend signal.
        boolean ascending = vSpeed > 0.02;
        // Glide runs 0 to 0.6, never fully 1, so some flap always shows in flight. For example,
        // hSpeed 0.25 gives 0.4; the same speed while ascending gives 0.4 - 0.5, which clamps to
        // 0, a full flap.
        float glide = Mth.m_14036_((float) (hSpeed * 1.6) - (ascending ? 0.5f : 0f), 0f, 0.6f);
        float cosP = Mth.m_14089_(phase);

        // Wing rotations: flapping vs glide pose, blended by `glide`.
        float flapR  = (-10f - 45f * cosP) * DEG;
        // The mid and tip segments use phases lagging by 0.5 and 0.9 rad, so the flap travels
        // outward along the wing rather than every joint moving in step.
        float flapRm = (-2.5f - 22.5f * Mth.m_14089_(phase - 0.5f)) * DEG;
        float flapRt = (-2.5f - 27.5f * Mth.m_14089_(phase - 0.9f)) * DEG;
        float slow   = Mth.m_14089_(ageInTicks * 0.12f);
        float glideR  = (-11f - 3f * slow) * DEG;
        float glideRm = -45f * DEG;
        float glideRt = (-47.5f + 2.5f * slow) * DEG;

        float flyRz  = Mth.m_14179_(glide, flapR,  glideR);
        float flyRmz = Mth.m_14179_(glide, flapRm, glideRm);
        float flyRtz = Mth.m_14179_(glide, flapRt, glideRt);

        // Folded pose (perched): wings swept back, held in close.
        final float foldRx = 3f * DEG,  foldRy = -12f * DEG,  foldRz = -12f * DEG;
        final float foldRmx = -2f * DEG, foldRmy = -25f * DEG, foldRmz = -35f * DEG;
        final float foldRtx = -3f * DEG, foldRty = -18f * DEG, foldRtz = -30f * DEG;

        // At fold 0 the x and y rotations are zero and only z carries the flight pose; at fold 1
        // every axis takes the perched values.
        wingR.f_104203_ = Mth.m_14179_(fold, 0f,     foldRx);
        wingR.f_104204_ = Mth.m_14179_(fold, 0f,     foldRy);
        wingR.f_104205_ = Mth.m_14179_(fold, flyRz,  foldRz);
        wingR_mid.f_104203_ = Mth.m_14179_(fold, 0f,    foldRmx);
        wingR_mid.f_104204_ = Mth.m_14179_(fold, 0f,    foldRmy);
        wingR_mid.f_104205_ = Mth.m_14179_(fold, flyRmz, foldRmz);
        wingR_tip.f_104203_ = Mth.m_14179_(fold, 0f,    foldRtx);
        wingR_tip.f_104204_ = Mth.m_14179_(fold, 0f,    foldRty);
        wingR_tip.f_104205_ = Mth.m_14179_(fold, flyRtz, foldRtz);

        // Left wing mirror.
        wingL.f_104203_    =  wingR.f_104203_;
        wingL.f_104204_    = -wingR.f_104204_;
        wingL.f_104205_    = -wingR.f_104205_;
        wingL_mid.f_104203_ =  wingR_mid.f_104203_;
        wingL_mid.f_104204_ = -wingR_mid.f_104204_;
        wingL_mid.f_104205_ = -wingR_mid.f_104205_;
        wingL_tip.f_104203_ =  wingR_tip.f_104203_;
        wingL_tip.f_104204_ = -wingR_tip.f_104204_;
        wingL_tip.f_104205_ = -wingR_tip.f_104205_;

        // Tail: moves with the flap in flight, tucked when perched.
        float tailFly = 5f * cosP * DEG;
        final float tailGlide = 3f * DEG;
        tailFly = Mth.m_14179_(glide, tailFly, tailGlide);
        float tailFold = -15f * DEG;
        tail.f_104203_ = Mth.m_14179_(fold, tailFly, tailFold);
        // The tail sway grows only with glide and is scaled by (1 - fold), so it is absent while
        // flapping hard and while perched.
        tail.f_104204_ = Mth.m_14179_(glide, 0f, 2f * DEG * Mth.m_14031_(ageInTicks * 0.06f)) * (1f - fold);

        // Head bob in flight, idle look when perched.
        float headFly = -(0.5f + 2.5f * cosP) * DEG;
        float headIdle = -2f * DEG * Mth.m_14031_(ageInTicks * 0.07f);
        head.f_104203_ = Mth.m_14179_(fold, headFly, headIdle);
        // The first term is always zero; at fold 1 the head yaws ±4° slowly, and in flight yaw is
        // 0.
        head.f_104204_ = (1f - fold) * 0f + fold * (4f * DEG * Mth.m_14031_(ageInTicks * 0.045f));

        // Legs: perched pose folds legs under; subtle gait when moving.
        final float legFold = -75f * DEG;
        // The step swing is scaled by (1 - fold), so perched legs hold the fold angle alone; legL
        // takes the negated swing so the legs alternate.
        float legWalk = Mth.m_14089_(limbSwing * 0.6f) * 0.25f * limbSwingAmount * (1f - fold);
        legR.f_104203_ = Mth.m_14179_(fold, legWalk, legFold);
        legL.f_104203_ = Mth.m_14179_(fold, -legWalk, legFold);

        // Body bob: rises with flap, eases down with glide, folds low onto the perch.
        float rawBob  = -0.15f - 0.65f * cosP;
        float settled = 0f;
        float groundBob = -2.5f;
        // A positive bob lowers the body, because the pivot y grows downward in model space.
        // Perched, bodyBob is -2.5, so y = 18.5 and the body sits lower than its pose of 16 in the
        // mesh definition.
        float bodyBob = Mth.m_14179_(fold, Mth.m_14179_(glide, rawBob, settled), groundBob);
        // BODY_Y0 has to match the body pose y in createBodyLayer, or the body shifts relative to
        // its definition.
        body.f_104201_ = BODY_Y0 - bodyBob;

        // --- Flight attitude (pitch + bank) --------------------------------
        // Fades to 0 as `fold` rises so the perched crow stays upright. Pitch
        // comes from vertical velocity; bank comes from lateral velocity
        // relative to facing (lean into the turn). Eased so it never snaps.
        float airT = 1f - fold;
        // Pitch is clamped to ±0.35 rad. For example, a fall of 0.1 blocks a tick gives +0.16 rad;
        // it is multiplied by airT so it is zero when fully folded.
        float pitchTilt = Mth.m_14036_((float) (-vSpeed * 1.6), -0.35f, 0.35f) * airT;
        float yawRad = (entity != null ? entity.m_146908_() : 0f) * DEG;
        double dxp = entity != null ? entity.m_20185_() - entity.f_19854_ : 0.0;
        double dzp = entity != null ? entity.m_20189_() - entity.f_19856_ : 0.0;
        // Project world velocity onto the crow's sideways axis.
        double lateral = (-dxp) * Mth.m_14089_(yawRad) - dzp * Mth.m_14031_(yawRad);
        float bankRoll = Mth.m_14036_((float) (lateral * 5.0), -0.4f, 0.4f) * airT;

        // Both attitude values ease 20% per render call toward their targets, so sudden changes in
        // velocity do not snap the body.
        bodyPitchSmooth += (pitchTilt - bodyPitchSmooth) * 0.2f;
        bodyRollSmooth += (bankRoll - bodyRollSmooth) * 0.2f;
        body.f_104203_ = bodyPitchSmooth;
        body.f_104205_ = bodyRollSmooth;
    }

    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight,
                               int packedOverlay, float red, float green, float blue, float alpha) {
        // Only body is rendered, since every other part is its descendant; a part attached to root
        // outside body would never draw.
        body.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha);
    }
}
