/*
 * Declares lightning effect ids as constants, each made at class load by the private id helper,
 * which puts the "nydoraiton/" folder in front before handing the name to NydoVfx.id. Many effects
 * come as a base id with a matching _impact id.
 */
package net.quavivel.vfx.nydoraiton;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoRaitonVfx {
	public static final ResourceLocation CHIDORI = id("chidori");
	public static final ResourceLocation CHIDORI_IMPACT = id("chidori_impact");
	public static final ResourceLocation CHAKRA_MODE = id("chakra_mode");
	public static final ResourceLocation CHAKRA_MODE_IMPACT = id("chakra_mode_impact");
	public static final ResourceLocation LIGHTNING_BEAST = id("lightning_beast");
	public static final ResourceLocation LIGHTNING_BEAST_IMPACT = id("lightning_beast_impact");
	public static final ResourceLocation RAITON_WOLF = id("raiton_wolf");
	public static final ResourceLocation RAITON_WOLF_IMPACT = id("raiton_wolf_impact");
	public static final ResourceLocation ELECTROCUTED = id("electrocuted");
	/**
	 * The two false darkness ids are a charge and a strike stage rather than a base and impact
	 * pair.
	 */
	public static final ResourceLocation FALSE_DARKNESS_CHARGE = id("false_darkness_charge");
	public static final ResourceLocation FALSE_DARKNESS_STRIKE = id("false_darkness_strike");
	public static final ResourceLocation KIRIN_BODY = id("kirin_body");
	public static final ResourceLocation KIRIN_IMPACT = id("kirin_impact");
	public static final ResourceLocation KIRIN_SKY = id("kirin_sky");
	public static final ResourceLocation BLACK_PANTHER = id("black_panther");
	public static final ResourceLocation BLACK_PANTHER_IMPACT = id("black_panther_impact");
	public static final ResourceLocation LIGHTNING_RAT = id("lightning_rat");
	public static final ResourceLocation LIGHTNING_RAT_IMPACT = id("lightning_rat_impact");

	/**
	 * Callers pass a bare name and the folder prefix is added only here, so a name that already
	 * carried "nydoraiton/" would end up with the folder twice.
	 */
	private static ResourceLocation id(String name) {
		return NydoVfx.id("nydoraiton/" + name);
	}

	private NydoRaitonVfx() {}
}
