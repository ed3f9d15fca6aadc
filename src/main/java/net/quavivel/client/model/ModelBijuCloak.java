/*
 * Defines and animates a layered humanoid cloak model with two nine-segment ear chains, nine
 * eight-segment tails, two eight-segment tail-wear chains and a sand ear and arm, shown according
 * to values read from an item stack. createBodyLayer builds the part tree, and the constructor
 * finds the same parts by name and caches each chain in an array. A caller runs prepareForStack or
 * prepareForFullBodyFade to set part flags, a fade alpha and an age, or runs
 * hideAllPartsForVanillaFade to stop drawing. m_7695_ and renderFirstPersonArm then re-pose ears
 * and tails from the stored age and draw with the fade alpha folded into the caller's alpha.
 */
package net.quavivel.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityJinchurikiClone;
import net.quavivel.item.ItemBijuCloak;

/**
 * Part flags, fade alpha and animation age are instance state set by the prepare methods, so one
 * instance holds one prepared state at a time and rendering uses whatever the last prepare call
 * left.
 */
public class ModelBijuCloak<T extends LivingEntity> extends HumanoidModel<T> {
	private final ModelPart leftEar;
	private final ModelPart rightEar;
	/**
	 * Index 0 holds the chain's root and index i holds the part named "ear" + i, each nested
	 * inside the one before, so rotating a segment also carries every segment after it.
	 */
	private final ModelPart[] leftEarSegments = new ModelPart[9];
	private final ModelPart[] rightEarSegments = new ModelPart[9];
	private final ModelPart sandEar;
	private final ModelPart sandArm;
	private final ModelPart[] tails = new ModelPart[9];
	/**
	 * tailSegments[i][0] is tails[i] and entries 1 to 7 are its nested "seg" children; the 9 by 8
	 * shape must match the tail and segment counts built by createBodyLayer and filled by
	 * createTailSwayTable.
	 */
	private final ModelPart[][] tailSegments = new ModelPart[9][8];
	private final ModelPart tailWear;
	private final ModelPart[] tailWearSegments = new ModelPart[8];
	private final ModelPart standardTailWear;
	private final ModelPart[] standardTailWearSegments = new ModelPart[8];
	
	/**
	 * Indexed by tail count; bit k of each mask selects tails[k], and shouldShowTailUnleashed
	 * reads it after rejecting counts outside 1..9.
	 */
	private static final int[] TAIL_SHOW_MAP = {0x000, 0x001, 0x006, 0x019, 0x01E, 0x01F, 0x1F8, 0x07F, 0x1FE, 0x1FF};

	/**
	 * Per-tail root rotations, used for the rest pose in addTail and as the centre of the root
	 * sway in animateTail; tails 0 to 4 share X -1.0472 and tails 5 to 8 use -1.5718.
	 */
	private static final float[] TAIL_BASE_X = {-1.0472F, -1.0472F, -1.0472F, -1.0472F, -1.0472F, -1.5718F, -1.5718F, -1.5718F, -1.5718F};
	private static final float[] TAIL_BASE_Y = {0.0F, -0.5236F, 0.5236F, -1.0472F, 1.0472F, -0.2618F, 0.2618F, 0.7854F, -0.7854F};
	private static final float[] TAIL_BASE_Z = {0.0F, -0.2618F, 0.2618F, -0.5236F, 0.5236F, 0.0F, 0.0F, 0.0F, 0.0F};

	// Deterministic per-tail, per-segment sway amplitudes
	private static final float[][] TAIL_SWAY_X = createTailSwayTable(0.1745F, 0.1745F, 31);
	/**
	 * Z amplitudes use salt 73 instead of 31 and a larger base and range, so their magnitudes fall
	 * between 0.2618 and 0.5236 while the X ones fall between 0.1745 and 0.349.
	 */
	private static final float[][] TAIL_SWAY_Z = createTailSwayTable(0.2618F, 0.2618F, 73);
	
	private final ModelPart bodyWear;
	
	private final ModelPart rightArmWear;
	private final ModelPart leftArmWear;
	private final ModelPart rightLegWear;
	private final ModelPart leftLegWear;

	/**
	 * Kept within 0..9 by the prepare methods so TAIL_SHOW_MAP[tailNumber] stays inside the table.
	 */
	private int tailNumber;

	/**
	 * Highest rank a shown tail may have, read from the stack in the prepare methods.
	 */
	private int unlockedTails = 9;

	/**
	 * Fade factor from computeFadeAlpha, multiplied into the caller's alpha when drawing; it is 1
	 * until a prepare call runs.
	 */
	private float alpha = 1.0F;
	private float cloakOpacity = 1.0F;
	/**
	 * True when isKuramaKcm holds; it hides every tail and both tail-wear chains and makes
	 * isCloakGlow true.
	 */
	private boolean bodyShine;
	/**
	 * Set by hideAllPartsForVanillaFade so m_7695_ draws nothing; of the methods here only
	 * prepareForFullBodyFade sets it back to false.
	 */
	private boolean suppressRender;
	/**
	 * Age last used to pose the cloak, kept so later render calls re-pose with the same value as
	 * the last prepare or m_6973_ call.
	 */
	private float preparedAgeInTicks;

	/**
	 * Reads the stack in the entity's CHEST slot through m_6844_ and delegates; an
	 * EntityJinchurikiClone.EntityCustom or a null entity skips the fade and gets full alpha 1.
	 */
	public static float computeFadeAlpha(LivingEntity living) {
		if (living instanceof EntityJinchurikiClone.EntityCustom) return 1.0F;
		if (living == null) return 1.0F;
		return computeFadeAlpha(living, living.m_6844_(EquipmentSlot.CHEST));
	}

	public static float computeFadeAlpha(LivingEntity living, ItemStack visualStack) {
		if (living instanceof EntityJinchurikiClone.EntityCustom) return 1.0F;
		if (living == null) return 1.0F;
		// A null stack counts as cloak level 1; only level 2 gets the longer 140-tick fade, every
		// other level 80 ticks.
		int cloakLevel = visualStack != null ? ItemBijuCloak.getCloakLevel(visualStack) : 1;
		int fadeTicks = cloakLevel == 2 ? 140 : 80;
		// Progress is the wearing time over the fade length, passed through Mth.m_14036_ with
		// bounds 0 and 1; at level 1 after 40 ticks it is 40 / 80 = 0.5.
		float progress = Mth.m_14036_(ItemBijuCloak.getWearingTicks(living) / (float)fadeTicks, 0.0F, 1.0F);
		// Curve 3p² - 2p³, flat at both ends: p = 0.5 gives 0.25 * 2 = 0.5 and p = 0.25 gives
		// 0.0625 * 2.5 = 0.15625.
		return progress * progress * (3.0F - 2.0F * progress);
	}

	/**
	 * True only while the prepared alpha is strictly between 0 and 0.995, so a zero alpha or one
	 * within 0.005 of full reports no fade.
	 */
	public boolean isFadeInProgress() {
		return this.alpha > 0.0F && this.alpha < 0.995F;
	}

	/**
	 * Calls m_8009_(false) and clears f_104207_ on the tails, both tail-wear chains, ears, sand
	 * ear and sand arm; with suppressRender set, m_7695_ returns before drawing until
	 * prepareForFullBodyFade clears it.
	 */
	public void hideAllPartsForVanillaFade() {
		this.suppressRender = true;
		this.m_8009_(false);

		for (ModelPart tail : tails) tail.f_104207_ = false;
		tailWear.f_104207_ = false;
		standardTailWear.f_104207_ = false;
		leftEar.f_104207_ = false;
		rightEar.f_104207_ = false;
		sandEar.f_104207_ = false;
		sandArm.f_104207_ = false;
	}

	public boolean isBodyShine() {
		return bodyShine;
	}

	/**
	 * Glows with the full nine tails or when bodyShine is set.
	 */
	public boolean isCloakGlow() {
		return tailNumber == 9 || bodyShine;
	}
	
	/**
	 * Looks up each extra part by the child name createBodyLayer gives it, so renaming a part
	 * there needs the same change here. Ears hang from f_102808_, the sand ear from f_102809_, the
	 * tail root and body wear from f_102810_, and the arm and leg wear from f_102811_ to
	 * f_102814_.
	 */
	public ModelBijuCloak(ModelPart root) {		
		super(root);
		leftEar = f_102808_.m_171324_("leftEar");
		rightEar = f_102808_.m_171324_("rightEar");
		leftEarSegments[0] = leftEar;
		rightEarSegments[0] = rightEar;
		ModelPart leftEarParent = leftEar;
		ModelPart rightEarParent = rightEar;
		// Each ear segment is looked up on the previous segment, not on the root, following the
		// nesting addEarChain builds.
		for (int i = 1; i < 9; ++i) {
			leftEarParent = leftEarParent.m_171324_("ear" + i);
			rightEarParent = rightEarParent.m_171324_("ear" + i);
			leftEarSegments[i] = leftEarParent;
			rightEarSegments[i] = rightEarParent;
		}
		this.sandEar = f_102809_.m_171324_("sandEar");

		ModelPart tailRoot = f_102810_.m_171324_("allTails");
		for (int i = 0; i < tails.length; ++i) {
			tails[i] = tailRoot.m_171324_("tail" + i);
			tailSegments[i][0] = tails[i];
			ModelPart parent = tails[i];
			// Segments are nested, so seg n is found under seg n-1 rather than under the tail
			// root.
			for (int seg = 1; seg < 8; ++seg) {
				parent = parent.m_171324_("seg" + seg);
				tailSegments[i][seg] = parent;
			}
		}

		this.bodyWear = f_102810_.m_171324_("bodyWear");

		this.rightArmWear = f_102811_.m_171324_("rightArmWear");
		this.leftArmWear = f_102812_.m_171324_("leftArmWear");
		this.rightLegWear = f_102813_.m_171324_("rightLegWear");
		this.leftLegWear = f_102814_.m_171324_("leftLegWear");
		
		// Both tail-wear chains hang from bodyWear rather than allTails, so they follow bodyWear
		// and are not in the tails array.
		this.tailWear = bodyWear.m_171324_("tailWear");
		tailWearSegments[0] = tailWear;
		ModelPart wearParent = tailWear;
		for (int i = 1; i < 8; ++i) {
			wearParent = wearParent.m_171324_("seg" + i);
			tailWearSegments[i] = wearParent;
		}

		this.standardTailWear = bodyWear.m_171324_("standardTailWear");
		standardTailWearSegments[0] = standardTailWear;
		ModelPart standardWearParent = standardTailWear;
		for (int i = 1; i < 8; ++i) {
			standardWearParent = standardWearParent.m_171324_("seg" + i);
			standardTailWearSegments[i] = standardWearParent;
		}
		// sandArm is a child of rightArmWear, so it moves with the right arm.
		this.sandArm = rightArmWear.m_171324_("sandArm");
	}

	/**
	 * Prepares one armour slot: m_8009_(false) is called first, then the stack's values decide
	 * which extra parts and tails are shown, and only the slot's own top-level parts get f_104207_
	 * set true. A slot other than HEAD, CHEST or LEGS leaves the top-level parts as m_8009_(false)
	 * set them.
	 */
	public void prepareForStack(LivingEntity living, EquipmentSlot slot, ItemStack stack) {
		this.m_8009_(false);

		tailNumber = Mth.m_14045_(ItemBijuCloak.getTails(stack), 0, 9);
		this.unlockedTails = ItemBijuCloak.getUnlockedTails(stack);
		this.alpha = computeFadeAlpha(living, stack);
		this.cloakOpacity = computeCloakOpacity(stack);
		this.bodyShine = isKuramaKcm(stack);
		
		// With exactly one tail the two ear chains give way to the sand ear and sand arm, and
		// tailWear takes the place of standardTailWear; bodyShine hides both tail-wear chains.
		leftEar.f_104207_ = tailNumber != 1;
		rightEar.f_104207_ = tailNumber != 1;
		sandEar.f_104207_ = tailNumber == 1;
		sandArm.f_104207_ = tailNumber == 1;
		tailWear.f_104207_ = tailNumber == 1 && !bodyShine;
		standardTailWear.f_104207_ = tailNumber > 1 && !bodyShine;
		// Each tail shows only if its bit is in TAIL_SHOW_MAP for tailNumber and its rank is
		// within unlockedTails; bodyShine hides them all.
		for (int i = 0; i < tails.length; ++i) tails[i].f_104207_ = !bodyShine && shouldShowTailUnleashed(tailNumber, unlockedTails, i);

		// Only the parts belonging to the given slot are shown
		if (slot == EquipmentSlot.HEAD) {
			this.f_102808_.f_104207_ = true;
			this.f_102809_.f_104207_ = true;
		} else if (slot == EquipmentSlot.CHEST) {
			this.f_102810_.f_104207_ = true;
			this.f_102811_.f_104207_ = true;
			this.f_102812_.f_104207_ = true;
		} else if (slot == EquipmentSlot.LEGS) {
			this.f_102813_.f_104207_ = true;
			this.f_102814_.f_104207_ = true;
		}

		// Age is f_19797_ plus Minecraft.m_91087_().m_91296_() when the level's f_46443_ is true,
		// and 0 for a null entity; posing right away sets ear and tail rotations before any draw
		// call.
		preparedAgeInTicks = living != null ? living.f_19797_ + (living.m_9236_().f_46443_ ? Minecraft.m_91087_().m_91296_() : 0.0F) : 0.0F;
		applyCloakAnimation(preparedAgeInTicks);
	}

	/**
	 * Same part and alpha setup as prepareForStack, but it clears suppressRender and turns on all
	 * seven top-level parts regardless of slot, so the whole body draws with one fade.
	 */
	public void prepareForFullBodyFade(LivingEntity living, ItemStack stack) {
		suppressRender = false;
		this.m_8009_(false);

		tailNumber = Mth.m_14045_(ItemBijuCloak.getTails(stack), 0, 9);
		this.unlockedTails = ItemBijuCloak.getUnlockedTails(stack);
		this.alpha = computeFadeAlpha(living, stack);
		this.cloakOpacity = computeCloakOpacity(stack);
		this.bodyShine = isKuramaKcm(stack);

		leftEar.f_104207_ = tailNumber != 1;
		rightEar.f_104207_ = tailNumber != 1;
		sandEar.f_104207_ = tailNumber == 1;
		sandArm.f_104207_ = tailNumber == 1;
		tailWear.f_104207_ = tailNumber == 1 && !bodyShine;
		standardTailWear.f_104207_ = tailNumber > 1 && !bodyShine;
		for (int i = 0; i < tails.length; ++i) tails[i].f_104207_ = !bodyShine && shouldShowTailUnleashed(tailNumber, unlockedTails, i);

		this.f_102808_.f_104207_ = true;
		this.f_102809_.f_104207_ = true;
		this.f_102810_.f_104207_ = true;
		this.f_102811_.f_104207_ = true;
		this.f_102812_.f_104207_ = true;
		this.f_102813_.f_104207_ = true;
		this.f_102814_.f_104207_ = true;

		preparedAgeInTicks = living != null ? living.f_19797_ + (living.m_9236_().f_46443_ ? Minecraft.m_91087_().m_91296_() : 0.0F) : 0.0F;
		applyCloakAnimation(preparedAgeInTicks);
	}

	/**
	 * Runs the inherited pose first and then overwrites ear and tail rotations; storing ageInTicks
	 * lets m_7695_ and renderFirstPersonArm reproduce the same pose.
	 */
	@Override
	public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
		super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
		preparedAgeInTicks = ageInTicks;
		applyCloakAnimation(ageInTicks);
	}
	
	/**
	 * Returns without drawing when suppressRender is set or the combined alpha is zero or less;
	 * otherwise draws with the caller's alpha times the fade alpha, for example 0.8 * 0.5 = 0.4.
	 */
	@Override
	public void m_7695_(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, float red, float green, float blue, float alpha) {
		if (suppressRender) return;
		applyCloakAnimation(preparedAgeInTicks);
		float baseAlpha = alpha * this.alpha;
		if (baseAlpha <= 0.0F) return;
		super.m_7695_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, baseAlpha);
	}

	/**
	 * Draws a single arm part, f_102811_ for HumanoidArm.RIGHT and f_102812_ otherwise. Its
	 * f_104207_ is forced true for the call and restored afterwards so the prepared flags survive,
	 * and alpha is the caller's value times the fade alpha and cloakOpacity.
	 */
	public void renderFirstPersonArm(PoseStack poseStack, VertexConsumer vertexConsumer, int packedLight, int packedOverlay, HumanoidArm arm, float red, float green, float blue, float alpha) {
		applyCloakAnimation(preparedAgeInTicks);
		ModelPart modelArm = arm == HumanoidArm.RIGHT ? f_102811_ : f_102812_;
		boolean oldVisible = modelArm.f_104207_;
		modelArm.f_104207_ = true;
		modelArm.m_104306_(poseStack, vertexConsumer, packedLight, packedOverlay, red, green, blue, alpha * this.alpha * cloakOpacity);
		modelArm.f_104207_ = oldVisible;
	}

	private void applyCloakAnimation(float ageInTicks) {
		applyEarAnimation(ageInTicks);
		applyTailAnimation(ageInTicks);
	}

	/**
	 * Segment 0 of each ear keeps its layer pose; segments 1 to 8 get a fixed tilt of -0.1745 on
	 * the left and 0.1745 on the right plus a sway scaled by deterministicSway. Each of the four
	 * motions uses its own salt, so the ears move out of step.
	 */
	private void applyEarAnimation(float ageInTicks) {
		float sin = Mth.m_14031_(ageInTicks * 0.15F);
		float cos = Mth.m_14089_(ageInTicks * 0.15F);
		for (int i = 1; i < 9; ++i) {
			// Fixed resting tilt plus a deterministic per-segment sway
			leftEarSegments[i].f_104203_ = -0.1745F + sin * deterministicSway(i, 65, 0.0873F, 0.2618F);
			leftEarSegments[i].f_104205_ = cos * deterministicSway(i, 103, 0.0873F, 0.2618F);
			rightEarSegments[i].f_104203_ = 0.1745F + sin * deterministicSway(i, 131, 0.0873F, 0.2618F);
			rightEarSegments[i].f_104205_ = cos * deterministicSway(i, 167, 0.0873F, 0.2618F);
		}
	}

	/**
	 * The two tail-wear chains animate with index 0 and tail 0's base angles, so they move in step
	 * with tails[0].
	 */
	private void applyTailAnimation(float ageInTicks) {
		for (int i = 0; i < tails.length; ++i) {
			animateTail(tailSegments[i], i, ageInTicks, TAIL_BASE_X[i], TAIL_BASE_Y[i], TAIL_BASE_Z[i]);
		}
		animateTail(tailWearSegments, 0, ageInTicks, TAIL_BASE_X[0], TAIL_BASE_Y[0], TAIL_BASE_Z[0]);
		animateTail(standardTailWearSegments, 0, ageInTicks, TAIL_BASE_X[0], TAIL_BASE_Y[0], TAIL_BASE_Z[0]);
	}

	/**
	 * Phase grows 0.15 per tick and is offset 0.71 per tail and 0.37 per segment, so at one age
	 * tail 2 segment 3 runs 1.42 + 1.11 = 2.53 ahead of tail 0 segment 0. Null entries are
	 * skipped.
	 */
	private static void animateTail(ModelPart[] segments, int index, float ageInTicks, float baseX, float baseY, float baseZ) {
		for (int seg = 0; seg < segments.length; ++seg) {
			ModelPart part = segments[seg];
			if (part == null) continue;

			float phase = ageInTicks * 0.15F + index * 0.71F + seg * 0.37F;
			if (seg == 0) {
				// Root segment: base pose plus a small sway
				part.f_104203_ = baseX + Mth.m_14031_(phase) * 0.045F;
				part.f_104204_ = baseY + Mth.m_14031_(phase * 0.75F) * 0.035F;
				part.f_104205_ = baseZ + Mth.m_14089_(phase * 0.65F) * 0.035F;
			} else if (seg == 1) {
				// Second segment: fixed bend with a small sway
				part.f_104203_ = 0.2618F + Mth.m_14031_(phase) * 0.055F;
				part.f_104204_ = Mth.m_14031_(phase * 0.85F) * 0.035F;
				part.f_104205_ = Mth.m_14089_(phase * 0.85F) * 0.045F;
			} else {
				// Later segments use per-tail, per-segment sway amplitudes
				float swayX = TAIL_SWAY_X[index][seg];
				float swayZ = TAIL_SWAY_Z[index][seg];
				// The 0.2618 rest bend equals the bend each segment gets in addTail and
				// addTailWear, so the sway centres on the built pose; index below 9 and seg below
				// 8 keep the table reads in range.
				part.f_104203_ = 0.2618F + Mth.m_14031_(phase) * swayX;
				part.f_104204_ = Mth.m_14031_(phase * 0.8F) * 0.075F;
				part.f_104205_ = Mth.m_14089_(phase * 0.95F) * swayZ;
			}
		}
	}

	/**
	 * Fills a 9 by 8 table of signed amplitudes from a fixed integer hash, so a salt always gives
	 * the same table. For salt 31, tail 0, segment 2: hash = 7349 + 5*193 + 31*101 = 11445, 445 /
	 * 999 ≈ 0.4454, and 11445 >> 3 = 1430 is even so the sign is +, giving 0.1745 + 0.1745*0.4454
	 * ≈ 0.2522.
	 */
	private static float[][] createTailSwayTable(float base, float range, int salt) {
		float[][] table = new float[9][8];
		for (int i = 0; i < 9; ++i) {
			for (int j = 0; j < 8; ++j) {
				// Segments 0 and 1 stay zero because animateTail gives them fixed amplitudes and
				// does not read these entries.
				if (j < 2) {
					table[i][j] = 0.0F;
				} else {
					int hash = Math.abs((i + 1) * 7349 + (j + 3) * 193 + salt * 101);
					// hash % 1000 is 0..999, so normalized spans 0..1 and the magnitude spans base
					// to base + range; bit 3 of the hash picks the sign.
					float normalized = ((float)(hash % 1000)) / 999.0F;
					float sign = ((hash >> 3) & 1) == 0 ? 1.0F : -1.0F;
					table[i][j] = sign * (base + range * normalized);
				}
			}
		}
		return table;
	}

	/**
	 * Same hash as createTailSwayTable without the segment term, computed on every call. For index
	 * 1 and salt 65: hash = 2*7349 + 65*101 = 21263, 263 / 999 ≈ 0.2633, and 21263 >> 3 = 2657 is
	 * odd so the sign is -, giving -(0.0873 + 0.2618*0.2633) ≈ -0.1562.
	 */
	private static float deterministicSway(int index, int salt, float base, float range) {
		int hash = Math.abs((index + 1) * 7349 + salt * 101);
		float normalized = ((float)(hash % 1000)) / 999.0F;
		float sign = ((hash >> 3) & 1) == 0 ? 1.0F : -1.0F;
		return sign * (base + range * normalized);
	}
	
	/**
	 * Returns 1 for any stack, so cloakOpacity leaves the first-person arm alpha unchanged.
	 */
	private static float computeCloakOpacity(ItemStack stack) {
		return 1.0F;
	}
	
	/**
	 * Tail counts outside 1..9 show nothing; otherwise the bit at index in that count's mask
	 * decides.
	 */
	private static boolean shouldShowTail(int tails, int index) {
		if (tails <= 0 || tails > 9) return false;
		return (TAIL_SHOW_MAP[tails] & (1 << index)) != 0;
	}

	/**
	 * A tail shows when its bit is set in the mask for maxTails and its rank, the number of set
	 * bits from bit 0 up to its own, is at most unlocked. With bits 1 and 2 set and unlocked 1,
	 * index 1 has rank 1 and shows while index 2 has rank 2 and stays hidden.
	 */
	private static boolean shouldShowTailUnleashed(int maxTails, int unlocked, int index) {
		if (maxTails <= 0 || maxTails > 9) return false;
		int full = TAIL_SHOW_MAP[maxTails];
		int bit = 1 << index;
		if ((full & bit) == 0) return false;
		// (bit << 1) - 1 keeps bits 0 through index; for index 2 that is 0b111.
		int rank = Integer.bitCount(full & ((bit << 1) - 1));
		return rank <= unlocked;
	}

	/**
	 * Needs a non-null stack with nine tails, cloak level 2 and at least 800 cloak XP; the null
	 * check comes first because the other calls read the stack.
	 */
	private static boolean isKuramaKcm(ItemStack stack) {
		return stack != null && ItemBijuCloak.getTails(stack) == 9 && ItemBijuCloak.getCloakLevel(stack) == 2 && ItemBijuCloak.getCloakXp(stack) >= 800;
	}
	
	/**
	 * Part names here must match the constructor's lookups. Base pieces are inflated by 0.6 (head
	 * 0.4) and the wear pieces by 0.65 and 0.7, so each wear layer sits just outside what it
	 * covers; UVs are laid out on a 128 by 64 texture.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition meshdefinition = new MeshDefinition();
		PartDefinition partdefinition = meshdefinition.m_171576_();

		PartDefinition head = partdefinition.m_171599_("head", CubeListBuilder.m_171558_()
		.m_171514_(0, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.4F)),
		PartPose.f_171404_);

		PartDefinition hat = partdefinition.m_171599_("hat", CubeListBuilder.m_171558_()
		.m_171514_(64, 0).m_171488_(-4.0F, -8.0F, -4.0F, 8.0F, 8.0F, 8.0F, new CubeDeformation(0.6F)),
		PartPose.f_171404_);

		addEarChain(head, "leftEar", 3.5F, -8.25F, -1.5F, false);
		addEarChain(head, "rightEar", -3.5F, -8.25F, -1.5F, true);
	
		PartDefinition sandEar = hat.m_171599_("sandEar", CubeListBuilder.m_171558_(), 
		PartPose.m_171423_(-4.425F, -8.0F, 0.0F, 0.0F, 0.0F, -0.2618F));
		 sandEar.m_171599_("cube_r1", CubeListBuilder.m_171558_()
		 .m_171514_(118, 0).m_171488_(-1.0F, -2.8F, -2.0F, 2.0F, 6.0F, 3.0F, CubeDeformation.f_171458_),
		 PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.7782F, -0.0998F, -0.1434F));

		PartDefinition body = partdefinition.m_171599_("body", CubeListBuilder.m_171558_()
		.m_171514_(16, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
		PartPose.f_171404_);

		PartDefinition bodyWear = body.m_171599_("bodyWear", CubeListBuilder.m_171558_()
		.m_171514_(80, 16).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.65F))
		.m_171514_(80, 32).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		PartPose.f_171404_);

		// allTails is an empty pivot at the body origin holding the nine tail chains, each with
		// its own root rotation.
		PartDefinition allTails = body.m_171599_("allTails", CubeListBuilder.m_171558_(), PartPose.f_171404_);
		for (int i = 0; i < 9; ++i) {
			addTail(allTails, i);
		}

		addTailWear(bodyWear, "tailWear", true);
		addTailWear(bodyWear, "standardTailWear", false);

		PartDefinition rightArm = partdefinition.m_171599_("right_arm", CubeListBuilder.m_171558_()
		.m_171514_(40, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
		PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
		
		PartDefinition rightArmWear = rightArm.m_171599_("rightArmWear", CubeListBuilder.m_171558_()
		.m_171514_(104, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.65F))
		.m_171514_(104, 32).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		PartPose.f_171404_);

		addSandArm(rightArmWear);

		PartDefinition leftArm = partdefinition.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171480_()
		.m_171514_(32, 48).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)).m_171555_(false),
		PartPose.m_171419_(5.0F, 2.0F, 0.0F));
		
		leftArm.m_171599_("leftArmWear", CubeListBuilder.m_171558_().m_171480_()
		.m_171514_(96, 48).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.65F))
		.m_171514_(112, 48).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)).m_171555_(false),
		PartPose.f_171404_);

		PartDefinition rightLeg = partdefinition.m_171599_("right_leg", CubeListBuilder.m_171558_()
		.m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)),
		PartPose.m_171419_(-1.9F, 12.0F, 0.0F));

		PartDefinition rightLegWear = rightLeg.m_171599_("rightLegWear", CubeListBuilder.m_171558_()
		.m_171514_(64, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.65F)),
		PartPose.f_171404_);
		 // Two copies of the outer leg cube share one pivot and are tilted by -0.1309 and 0.1309
		 // in X, spreading the outer layer forward and back.
		 rightLegWear.m_171599_("rightLegWear_r1", CubeListBuilder.m_171558_()
		 	.m_171514_(64, 32).m_171488_(0.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		 PartPose.m_171423_(-2.0F, 0.0F, 0.0F, -0.1309F, 0.0F, 0.1745F));
		 rightLegWear.m_171599_("rightLegWear_r2", CubeListBuilder.m_171558_()
		 	.m_171514_(64, 32).m_171488_(0.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		 PartPose.m_171423_(-2.0F, 0.0F, 0.0F, 0.1309F, 0.0F, 0.1745F));

		PartDefinition leftLeg = partdefinition.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171480_()
		.m_171514_(16, 48).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.6F)).m_171555_(false),
		PartPose.m_171419_(1.9F, 12.0F, 0.0F));

		PartDefinition leftLegWear = leftLeg.m_171599_("leftLegWear", CubeListBuilder.m_171558_().m_171480_()
		.m_171514_(80, 48).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.65F)).m_171555_(false),
		PartPose.f_171404_);
		 leftLegWear.m_171599_("leftLegWear_r1", CubeListBuilder.m_171558_()
		 	.m_171514_(64, 48).m_171488_(-4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		 PartPose.m_171423_(2.0F, 0.0F, 0.0F, -0.1309F, 0.0F, -0.1745F));
		 leftLegWear.m_171599_("leftLegWear_r2", CubeListBuilder.m_171558_()
		 	.m_171514_(64, 48).m_171488_(-4.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.7F)),
		 PartPose.m_171423_(2.0F, 0.0F, 0.0F, 0.1309F, 0.0F, -0.1745F));

		return LayerDefinition.m_171565_(meshdefinition, 128, 64);
	}

	/**
	 * Builds a root cube and eight nested segments, each 1 unit up from its parent and bent 0.1745
	 * in Z with the sign flipped by mirror. Inflation drops 0.12 per segment and stops at -0.1:
	 * segment 1 gets 0.68, segment 7 gets -0.04, and segment 8, at 0.8 - 0.96 = -0.16, is raised
	 * to -0.1.
	 */
	private static void addEarChain(PartDefinition head, String name, float x, float y, float z, boolean mirror) {
		PartDefinition parent = head.m_171599_(name,
			CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(32, 0).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(0.8F)).m_171555_(false),
			PartPose.m_171423_(x, y, z, -0.5236F, 0.0F, mirror ? -0.7854F : 0.7854F));
		for (int i = 1; i < 9; ++i) {
			parent = parent.m_171599_("ear" + i,
				CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(32, 0).m_171488_(-0.5F, -1.5F, -0.5F, 1.0F, 2.0F, 1.0F, new CubeDeformation(Math.max(-0.1F, 0.8F - (i * 0.12F)))).m_171555_(false),
				PartPose.m_171423_(0.0F, -1.0F, 0.0F, 0.0F, 0.0F, mirror ? 0.1745F : -0.1745F));
		}
	}

	/**
	 * Seven nested segments follow the root, each 5 units further on (4 and 3.75 for the last two)
	 * and bent 0.2618 in X; inflation swells to 0.6 at segment 2 and tapers to -1.0 at the tip.
	 */
	private static void addTail(PartDefinition root, int index) {
		PartDefinition parent = root.m_171599_("tail" + index, CubeListBuilder.m_171558_()
		 .m_171514_(16, 32).m_171488_(-2.0F, -5.5F, -2.0F, 4.0F, 6.0F, 4.0F, CubeDeformation.f_171458_),
		 PartPose.m_171423_(0.0F, 10.5F, 2.0F, TAIL_BASE_X[index], TAIL_BASE_Y[index], TAIL_BASE_Z[index]));

		float[] deformations = {0.3F, 0.6F, 0.3F, 0.0F, -0.3F, -0.6F, -1.0F};
		for (int i = 1; i < 8; ++i) {
			parent = parent.m_171599_("seg" + i, CubeListBuilder.m_171558_()
			 .m_171514_(16, 32).m_171488_(-2.0F, -5.5F, -2.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(deformations[i - 1])),
			 PartPose.m_171423_(0.0F, i == 6 ? -4.0F : i == 7 ? -3.75F : -5.0F, 0.0F, 0.2618F, 0.0F, 0.0F));
		}
	}

	/**
	 * Same chain layout as addTail with the tail-0 base pose, so it overlays tails[0]. The
	 * standard values are the tail inflations plus 0.01, placing the wear just outside the tail;
	 * with shukaku set the root grows to 1.0 and the first segment to 0.8.
	 */
	private static void addTailWear(PartDefinition body, String name, boolean shukaku) {
		float rootDeformation = shukaku ? 1.0F : 0.01F;
		PartDefinition parent = body.m_171599_(name, CubeListBuilder.m_171558_()
		 .m_171514_(102, 4).m_171488_(-2.0F, -5.5F, -2.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(rootDeformation)),
		 PartPose.m_171423_(0.0F, 10.5F, 2.0F, TAIL_BASE_X[0], TAIL_BASE_Y[0], TAIL_BASE_Z[0]));

		float[] deformations = shukaku ? new float[] {0.8F, 0.61F, 0.31F, 0.01F, -0.29F, -0.59F, -0.99F} : new float[] {0.31F, 0.61F, 0.31F, 0.01F, -0.29F, -0.59F, -0.99F};
		for (int i = 1; i < 8; ++i) {
			parent = parent.m_171599_("seg" + i, CubeListBuilder.m_171558_()
			 .m_171514_(102, 4).m_171488_(-2.0F, -5.5F, -2.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(deformations[i - 1])),
			 PartPose.m_171423_(0.0F, i == 6 ? -4.0F : i == 7 ? -3.75F : -5.0F, 0.0F, 0.2618F, 0.0F, 0.0F));
		}
	}

	/**
	 * Adds under the given part an empty pivot carrying two bumps, a forearm tilted -0.2618 in X
	 * and a hand of three fingers, the second mirrored and placed 5.925 across from the first.
	 */
	private static void addSandArm(PartDefinition rightArm) {
		PartDefinition sandArm = rightArm.m_171599_("sandArm", CubeListBuilder.m_171558_(),
		 PartPose.m_171419_(-1.6421F, 7.959F, -3.46F));
		addSandBump(sandArm, "bump2", 0.4421F, -2.584F, 3.21F, 0.0F);
		addSandBump(sandArm, "bump3", 0.4421F, -8.584F, 3.21F, 0.48F);

		PartDefinition foreArm = sandArm.m_171599_("sandForeArm", CubeListBuilder.m_171558_()
		 .m_171514_(104, 32).m_171488_(-2.0F, 1.0F, -4.5F, 4.0F, 6.0F, 4.0F, new CubeDeformation(0.8F)),
		 PartPose.m_171423_(0.6421F, 2.041F, 5.96F, -0.2618F, 0.0F, 0.0F));

		PartDefinition hand = foreArm.m_171599_("sandHand", CubeListBuilder.m_171558_(), PartPose.m_171419_(-3.0F, 8.0F, -4.5F));
		hand.m_171599_("finger1", CubeListBuilder.m_171558_()
		 .m_171514_(120, 35).m_171488_(-0.075F, -3.0F, -1.0F, 2.0F, 4.0F, 2.0F, CubeDeformation.f_171458_),
		 PartPose.m_171423_(0.0F, 0.0F, 0.0F, -0.0999F, -0.5148F, 0.3318F));
		hand.m_171599_("finger2", CubeListBuilder.m_171558_().m_171480_()
		 .m_171514_(120, 35).m_171488_(-1.925F, -3.0F, -1.0F, 2.0F, 4.0F, 2.0F, CubeDeformation.f_171458_).m_171555_(false),
		 PartPose.m_171423_(5.925F, 0.0F, 1.8F, 0.0999F, -0.5148F, -0.2009F));
		hand.m_171599_("finger3", CubeListBuilder.m_171558_()
		 .m_171514_(120, 35).m_171488_(-0.075F, -3.0F, -1.0F, 2.0F, 4.0F, 2.0F, CubeDeformation.f_171458_),
		 PartPose.m_171423_(0.0F, 0.0F, 4.0F, 0.0999F, 0.5148F, 0.3318F));
	}

	/**
	 * The pivot carries only the Z rotation while its single 4-unit cube adds its own fixed
	 * rotation and a 0.2 Z offset, so zRot turns the whole bump.
	 */
	private static void addSandBump(PartDefinition parent, String name, float x, float y, float z, float zRot) {
		PartDefinition bump = parent.m_171599_(name, CubeListBuilder.m_171558_(),
		 PartPose.m_171423_(x, y, z, 0.0F, 0.0F, zRot));
		bump.m_171599_("cube", CubeListBuilder.m_171558_()
		 .m_171514_(88, 0).m_171488_(-2.0F, -2.0F, -2.0F, 4.0F, 4.0F, 4.0F, new CubeDeformation(0.6F)),
		 PartPose.m_171423_(0.0F, 0.0F, 0.2F, -0.4102F, -0.4102F, -0.7854F));
	}
}
