/*
 * Supplies GeckoLib with the geometry, animation and base texture for a Susanoo entity, choosing
 * files by its profile (Madara, Shisui, Itachi, otherwise Sasuke) and by its phase after mapping
 * through authoredPhase. The base texture is always a plain white square; face and eye textures
 * are described instead by the static materialParts list, whose root bones setCustomAnimations
 * hides in this model's own pass each frame. faceTexture and faceRootName feed materialParts,
 * rigRoot builds the bone names, and id builds every path in the quavivel namespace.
 */
package net.quavivel.client.model;

import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.susanoo.SusanooFirstPersonVisibility;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SasukeSusanooAnimations;
import net.quavivel.susanoo.SusanooProfiles;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public final class ModelSasukeSusanoo<T extends EntitySusanooBase & GeoAnimatable> extends GeoModel<T> {
	/**
	 * Single base texture shared by every profile and phase.
	 */
	private static final ResourceLocation WHITE = new ResourceLocation("quavivel", "textures/white_square.png");

	@Override
	public ResourceLocation getModelResource(T animatable) {
		// Profile checks run in a fixed order, isMadara first and then equality with SHISUI and
		// ITACHI, and any other profile falls through to the Sasuke files; Shisui in phase 4, for
		// example, gives geo/susanoo/shisui/nf4_s_body.geo.json.
		int phase = SasukeSusanooAnimations.authoredPhase(animatable.getSusanooPhase());
		if (SusanooProfiles.isMadara(animatable.getSusanooProfile()))
			return id("geo/susanoo/madara/nf" + phase + "_m_body.geo.json");
		if (animatable.getSusanooProfile() == SusanooProfiles.SHISUI)
			return id("geo/susanoo/shisui/nf" + phase + "_s_body.geo.json");
		if (animatable.getSusanooProfile() == SusanooProfiles.ITACHI)
			return id("geo/susanoo/itachi/nf" + phase + "_i_body.geo.json");
		return id("geo/susanoo/sasuke/nf" + phase + "_body.geo.json");
	}

	@Override
	public ResourceLocation getTextureResource(T animatable) {
		return WHITE;
	}

	@Override
	public ResourceLocation getAnimationResource(T animatable) {
		// Follows getModelResource branch for branch, so the animation file always matches the
		// geometry's profile and phase.
		int phase = SasukeSusanooAnimations.authoredPhase(animatable.getSusanooPhase());
		if (SusanooProfiles.isMadara(animatable.getSusanooProfile()))
			return id("animations/susanoo/madara/nf" + phase + "_m_body.animation.json");
		if (animatable.getSusanooProfile() == SusanooProfiles.SHISUI)
			return id("animations/susanoo/shisui/nf" + phase + "_s_body.animation.json");
		if (animatable.getSusanooProfile() == SusanooProfiles.ITACHI)
			return id("animations/susanoo/itachi/nf" + phase + "_i_body.animation.json");
		return id("animations/susanoo/sasuke/nf" + phase + "_body.animation.json");
	}

	@Override
	public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
		// Default GeckoLib processing runs first; each material-part root is then hidden with all
		// its children when that bone exists in the loaded geometry, and absent bones are skipped
		// without error.
		super.setCustomAnimations(animatable, instanceId, animationState);
		materialParts(animatable)
				.forEach(part -> getBone(part.rootName()).ifPresent(root -> {
					root.setHidden(true);
					root.setChildrenHidden(true);
				}));
		// Runs after the hiding step, over every registered bone of the current model.
		SusanooFirstPersonVisibility.apply(getAnimationProcessor().getRegisteredBones(), animatable);
	}

	/**
	 * Madara phase 6 gives nf6_m_eye.png, phase 4 nf4_m_eye.png and any other phase eye_1.png;
	 * Shisui uses eye_4.png in every phase, and Sasuke only in phase 6.
	 */
	public static ResourceLocation faceTexture(EntitySusanooBase susanoo) {
		int phase = SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase());
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile()))
			return id("textures/entity/susanoo/madara/"
					+ (phase == 6 ? "nf6_m_eye.png" : phase == 4 ? "nf4_m_eye.png" : "eye_1.png"));
		if (susanoo.getSusanooProfile() == SusanooProfiles.ITACHI)
			return id("textures/entity/susanoo/itachi/"
					+ (phase == 6 ? "nf6_i_eye.png" : "eye_1.png"));
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI)
			return id("textures/entity/susanoo/shisui/eye_4.png");
		return id("textures/entity/susanoo/sasuke/" + (phase == 6 ? "eye_4.png" : "eye_1.png"));
	}

	/**
	 * Only authored phases 2 to 6 are handled and any other value throws IllegalStateException;
	 * Itachi phase 4, for example, returns rigRoot(6), nydo_hytmo_rig_p06_root, while Itachi phase
	 * 6 reuses p02.
	 */
	public static String faceRootName(EntitySusanooBase susanoo) {
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile()))
			return switch (SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase())) {
				case 2 -> rigRoot(2);
				case 3, 4 -> rigRoot(4);
				case 5 -> rigRoot(1);
				case 6 -> rigRoot(5);
				default -> throw new IllegalStateException("Unsupported Madara Susanoo phase");
			};
		if (susanoo.getSusanooProfile() == SusanooProfiles.ITACHI)
			return switch (SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase())) {
				case 2 -> rigRoot(2);
				case 3 -> rigRoot(4);
				case 4 -> rigRoot(6);
				case 5 -> rigRoot(1);
				case 6 -> rigRoot(2);
				default -> throw new IllegalStateException("Unsupported Itachi Susanoo phase");
			};
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI)
			return switch (SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase())) {
				case 2 -> rigRoot(2);
				case 3, 4 -> rigRoot(4);
				case 5 -> rigRoot(1);
				case 6 -> rigRoot(3);
				default -> throw new IllegalStateException("Unsupported Shisui Susanoo phase");
			};
		return switch (SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase())) {
			case 2 -> rigRoot(2);
			case 3 -> rigRoot(4);
			case 4, 6 -> rigRoot(5);
			case 5 -> rigRoot(1);
			default -> throw new IllegalStateException("Unsupported Sasuke Susanoo phase");
		};
	}

	/**
	 * Returns an immutable list in a fixed order, each entry flagged emissive or not, with the
	 * black face overlays as the only non-emissive ones. Default branches call faceRootName, so an
	 * unsupported phase throws here too, including during setCustomAnimations.
	 */
	public static List<MaterialPart> materialParts(EntitySusanooBase susanoo) {
		int phase = SasukeSusanooAnimations.authoredPhase(susanoo.getSusanooPhase());
		if (SusanooProfiles.isMadara(susanoo.getSusanooProfile())) {
			// Madara phases 4 and 6 name their bone roots directly; the emissive eye entries use
			// p04 and p05, the same roots faceRootName gives for those phases.
			if (phase == 4)
				return List.of(new MaterialPart(rigRoot(1), id("textures/entity/susanoo/madara/nf4_m_face_black.png"), false),
						new MaterialPart(rigRoot(4), faceTexture(susanoo), true));
			if (phase == 6)
				return List.of(new MaterialPart(rigRoot(5), faceTexture(susanoo), true),
						new MaterialPart(rigRoot(9), id("textures/entity/susanoo/madara/nf6_m_face_black.png"), false));
			return List.of(new MaterialPart(faceRootName(susanoo), faceTexture(susanoo), true));
		}
		if (susanoo.getSusanooProfile() == SusanooProfiles.ITACHI) {
			if (phase == 4)
				return List.of(new MaterialPart(rigRoot(2), id("textures/entity/susanoo/itachi/nf4_i_face_black.png"), false),
						new MaterialPart(rigRoot(6), faceTexture(susanoo), true));
			// Itachi phase 6 has four entries: a black overlay on p10, the face texture on both
			// p02 and p06, and a separate eye texture on p05.
			if (phase == 6)
				return List.of(new MaterialPart(rigRoot(10), id("textures/entity/susanoo/itachi/nf6_i_face_black.png"), false),
						new MaterialPart(rigRoot(2), faceTexture(susanoo), true),
						new MaterialPart(rigRoot(5), id("textures/entity/susanoo/itachi/nf6_i_eye_secondary.png"), true),
						new MaterialPart(rigRoot(6), faceTexture(susanoo), true));
			return List.of(new MaterialPart(faceRootName(susanoo), faceTexture(susanoo), true));
		}
		if (susanoo.getSusanooProfile() == SusanooProfiles.SHISUI) {
			// The eye entry is built once and extra entries are placed before or after it by
			// phase: phase 3 adds a red texture on p03, phase 4 a black overlay on p02, phase 5
			// the red texture on p05.
			MaterialPart eye = new MaterialPart(faceRootName(susanoo), faceTexture(susanoo), true);
			if (phase == 3)
				return List.of(new MaterialPart(rigRoot(3), id("textures/entity/susanoo/shisui/gouyu_red.png"), true), eye);
			if (phase == 4)
				return List.of(new MaterialPart(rigRoot(2), id("textures/entity/susanoo/shisui/nf4_s_face_black.png"), false), eye);
			if (phase == 5)
				return List.of(eye, new MaterialPart(rigRoot(5), id("textures/entity/susanoo/shisui/gouyu_red.png"), true));
			return List.of(eye);
		}
		// Sasuke adds only a black overlay on p03 in phase 4 and otherwise returns the single eye
		// entry.
		MaterialPart eye = new MaterialPart(faceRootName(susanoo), faceTexture(susanoo), true);
		if (phase == 4)
			return List.of(new MaterialPart(rigRoot(3), id("textures/entity/susanoo/sasuke/nf4_face_black.png"), false), eye);
		return List.of(eye);
	}

	/**
	 * Pairs a bone root name with the texture to draw on it and whether it is drawn emissive.
	 */
	public record MaterialPart(String rootName, ResourceLocation texture, boolean emissive) {
	}

	/**
	 * Locale.ROOT keeps the two-digit padding in ASCII digits under any default locale: rigRoot(4)
	 * gives nydo_hytmo_rig_p04_root and rigRoot(10) gives nydo_hytmo_rig_p10_root.
	 */
	private static String rigRoot(int part) {
		return String.format(Locale.ROOT, "nydo_hytmo_rig_p%02d_root", part);
	}

	/**
	 * Resolves a path inside the quavivel namespace; every resource path in this class passes
	 * through here.
	 */
	public static ResourceLocation id(String path) {
		return new ResourceLocation("quavivel", path);
	}
}
