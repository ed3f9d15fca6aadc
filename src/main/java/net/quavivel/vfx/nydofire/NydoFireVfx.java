/*
 * Holds the resource ids for fire visual effects as constants, each built once at class load by
 * passing a "nydofire/" path to NydoVfx.id, plus two selectors that pick a flames or impact id by
 * one flag.
 */
package net.quavivel.vfx.nydofire;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoFireVfx {
	public static final ResourceLocation FIREBALL_FLAMES = NydoVfx.id("nydofire/fireball_flames");
	public static final ResourceLocation FIREBALL_IMPACT = NydoVfx.id("nydofire/fireball_impact");
	public static final ResourceLocation AMATERASU_FLAMES = NydoVfx.id("nydofire/amaterasu_flames");
	public static final ResourceLocation AMATERASU_IMPACT = NydoVfx.id("nydofire/amaterasu_impact");
	public static final ResourceLocation FIRE_STREAM = NydoVfx.id("nydofire/fire_stream");
	public static final ResourceLocation GREAT_FIRE_ANNIHILATION = NydoVfx.id("nydofire/great_fire_annihilation");
	public static final ResourceLocation HIDING_IN_ASH = NydoVfx.id("nydofire/hiding_in_ash");
	public static final ResourceLocation FLAME_SLICE_SWEEP = NydoVfx.id("nydofire/flame_slice_sweep");
	public static final ResourceLocation FLAME_SLICE_AURA = NydoVfx.id("nydofire/flame_slice_aura");
	public static final ResourceLocation UCHIHA_FLAME_FORMATION = NydoVfx.id("nydofire/uchiha_flame_formation");
	public static final ResourceLocation PHOENIX_BALL_FLAMES = NydoVfx.id("nydofire/nydo_phoenix_ball_flames");
	public static final ResourceLocation PHOENIX_BALL_IMPACT = NydoVfx.id("nydofire/nydo_phoenix_ball_impact");

	private NydoFireVfx() {
	}

	/**
	 * Returns AMATERASU_FLAMES when the flag is true and FIREBALL_FLAMES otherwise; no other id
	 * can come back.
	 */
	public static ResourceLocation flames(boolean amaterasu) {
		return amaterasu ? AMATERASU_FLAMES : FIREBALL_FLAMES;
	}

	/**
	 * Makes the same choice as flames for the impact pair, so a caller passing one flag to both
	 * gets a matching flames and impact id.
	 */
	public static ResourceLocation impact(boolean amaterasu) {
		return amaterasu ? AMATERASU_IMPACT : FIREBALL_IMPACT;
	}
}
