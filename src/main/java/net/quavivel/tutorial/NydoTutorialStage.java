/*
 * Orders the tutorial's steps and converts each stage to and from a lowercase id; null, blank or
 * unknown ids fall back to the first stage.
 */
package net.quavivel.tutorial;

import java.util.Locale;

public enum NydoTutorialStage {
	NINJA_CARD,
	JUTSU_PACK,
	COMBAT_MODE,
	LIGHT_ATTACK,
	HEAVY_ATTACK,
	DODGE,
	GUARD,
	AIR_COMBAT,
	OBTAIN_JUTSU,
	TRAIN_JUTSU,
	CHANGE_JUTSU,
	CAST_JUTSU,
	COMPLETE;

	public static final int PLAYABLE_STAGE_COUNT = 12;

	public String id() {
		return name().toLowerCase(Locale.ROOT);
	}

	public int displayIndex() {
		// One-based, but capped at 12 so COMPLETE (ordinal 12) shows 12 rather than 13.
		return Math.min(PLAYABLE_STAGE_COUNT, ordinal() + 1);
	}

	public NydoTutorialStage next() {
		// Calling next on COMPLETE returns COMPLETE again.
		int next = ordinal() + 1;
		return next >= values().length ? COMPLETE : values()[next];
	}

	public static NydoTutorialStage fromId(String id) {
		if (id == null || id.isBlank())
			return NINJA_CARD;
		try {
			return NydoTutorialStage.valueOf(id.trim().toUpperCase(Locale.ROOT));
		} catch (IllegalArgumentException ignored) {
			return NINJA_CARD;
		}
	}
}
