/*
 * Collects Susanoo effect ids as constants, grouped by character and move, each resolved once at
 * class load through the private id helper. Many moves are split into stages such as charge,
 * flight and impact, or trail, wave and impact, each with its own id. Nothing in the class links
 * the stages, so a caller picks each one by name. The class holds no state beyond these final
 * fields and cannot be instantiated.
 */
package net.quavivel.vfx.nydosusanoo;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoSusanooVfx {
	/**
	 * ITACHI_YATA_IMPACT stands alone, while the NF4 group below gives the Yasaka, Yata backlash
	 * and Totsuka soul moves their own stage ids.
	 */
	public static final ResourceLocation ITACHI_YATA_IMPACT = id("itachi_yata_impact");
	public static final ResourceLocation ITACHI_NF4_YASAKA_STORM = id("itachi_nf4_yasaka_storm");
	public static final ResourceLocation ITACHI_NF4_YASAKA_RELEASE = id("itachi_nf4_yasaka_release");
	public static final ResourceLocation ITACHI_NF4_YASAKA_IMPACT = id("itachi_nf4_yasaka_impact");
	public static final ResourceLocation ITACHI_NF4_YATA_BACKLASH_GUARD = id("itachi_nf4_yata_backlash_guard");
	public static final ResourceLocation ITACHI_NF4_YATA_BACKLASH_IMPACT = id("itachi_nf4_yata_backlash_impact");
	public static final ResourceLocation ITACHI_NF4_TOTSUKA_SOUL_CHARGE = id("itachi_nf4_totsuka_soul_charge");
	public static final ResourceLocation ITACHI_NF4_TOTSUKA_SOUL_PIERCE = id("itachi_nf4_totsuka_soul_pierce");
	public static final ResourceLocation ITACHI_NF4_TOTSUKA_SOUL_SEAL = id("itachi_nf4_totsuka_soul_seal");
	/**
	 * The Yasaka and Totsuka ids without NF4 are a separate set; an NF4 id and its plain
	 * counterpart are distinct paths and cannot be swapped for one another.
	 */
	public static final ResourceLocation ITACHI_YASAKA_CHARGE = id("itachi_yasaka_charge");
	public static final ResourceLocation ITACHI_YASAKA_FLIGHT = id("itachi_yasaka_flight");
	public static final ResourceLocation ITACHI_YASAKA_IMPACT = id("itachi_yasaka_impact");
	public static final ResourceLocation ITACHI_TOTSUKA_THRUST = id("itachi_totsuka_thrust");
	public static final ResourceLocation ITACHI_TOTSUKA_SEAL = id("itachi_totsuka_seal");
	/**
	 * Magatama and chakra bolt follow the same charge, flight, impact order, three ids per move.
	 */
	public static final ResourceLocation MAGATAMA_CHARGE = id("magatama_charge");
	public static final ResourceLocation MAGATAMA_FLIGHT = id("magatama_flight");
	public static final ResourceLocation MAGATAMA_IMPACT = id("magatama_impact");
	public static final ResourceLocation CHAKRA_BOLT_CHARGE = id("chakra_bolt_charge");
	public static final ResourceLocation CHAKRA_BOLT_FLIGHT = id("chakra_bolt_flight");
	public static final ResourceLocation CHAKRA_BOLT_IMPACT = id("chakra_bolt_impact");
	/**
	 * The needle volley has a launch id and a flight id but no impact id of its own.
	 */
	public static final ResourceLocation NEEDLE_VOLLEY_LAUNCH = id("needle_volley_launch");
	public static final ResourceLocation NEEDLE_FLIGHT = id("needle_flight");
	public static final ResourceLocation DRILL_RUSH = id("drill_rush");
	public static final ResourceLocation DUAL_CLEAVE = id("dual_cleave");
	public static final ResourceLocation CHAKRA_CLEAVE = id("chakra_cleave");
	/**
	 * Sasuke's ids mix weapon effects (glint, trail, impact, wave) with whole-move effects such as
	 * binding, ground rupture and the Kagutsuchi arrow and storm.
	 */
	public static final ResourceLocation SASUKE_KATANA_GLINT = id("sasuke_katana_glint");
	public static final ResourceLocation SASUKE_BLADE_TRAIL = id("sasuke_blade_trail");
	public static final ResourceLocation SASUKE_BLADE_IMPACT = id("sasuke_blade_impact");
	public static final ResourceLocation SASUKE_ARROW_IMPACT = id("sasuke_arrow_impact");
	public static final ResourceLocation SASUKE_BLADE_WAVE = id("sasuke_blade_wave");
	public static final ResourceLocation SASUKE_BINDING = id("sasuke_binding");
	public static final ResourceLocation SASUKE_GROUND_RUPTURE = id("sasuke_ground_rupture");
	public static final ResourceLocation SASUKE_MAGATAMA_CHAIN = id("sasuke_magatama_chain");
	public static final ResourceLocation SASUKE_CHIDORI_SPEAR = id("sasuke_chidori_spear");
	public static final ResourceLocation SASUKE_KAGUTSUCHI_ARROW = id("sasuke_kagutsuchi_arrow");
	public static final ResourceLocation SASUKE_KAGUTSUCHI_STORM = id("sasuke_kagutsuchi_storm");
	public static final ResourceLocation SASUKE_TAKEMIKAZUCHI = id("sasuke_takemikazuchi");
	// --- Madara ---
	public static final ResourceLocation MADARA_BLADE_TRAIL = id("madara_blade_trail");
	/**
	 * Madara and Shisui each get the trail, wave, binding, ground break, Yasaka and impact set
	 * under their own prefixed names, then add moves of their own.
	 */
	public static final ResourceLocation MADARA_BLADE_WAVE = id("madara_blade_wave");
	public static final ResourceLocation MADARA_BINDING = id("madara_binding");
	public static final ResourceLocation MADARA_GROUND_BREAK = id("madara_ground_break");
	public static final ResourceLocation MADARA_YASAKA = id("madara_yasaka");
	public static final ResourceLocation MADARA_BLADE_CYCLONE = id("madara_blade_cyclone");
	public static final ResourceLocation MADARA_DUAL_CLEAVE = id("madara_dual_cleave");
	public static final ResourceLocation MADARA_SPACE_REND = id("madara_space_rend");
	public static final ResourceLocation MADARA_IAI = id("madara_iai");
	public static final ResourceLocation MADARA_IMPACT = id("madara_impact");
	// --- Shisui ---
	public static final ResourceLocation SHISUI_BLADE_TRAIL = id("shisui_blade_trail");
	public static final ResourceLocation SHISUI_BLADE_WAVE = id("shisui_blade_wave");
	public static final ResourceLocation SHISUI_BINDING = id("shisui_binding");
	public static final ResourceLocation SHISUI_GROUND_BREAK = id("shisui_ground_break");
	public static final ResourceLocation SHISUI_YASAKA = id("shisui_yasaka");
	public static final ResourceLocation SHISUI_SPIRAL_LANCE = id("shisui_spiral_lance");
	public static final ResourceLocation SHISUI_BLAZING_WIND = id("shisui_blazing_wind");
	public static final ResourceLocation SHISUI_ARROW_STORM = id("shisui_arrow_storm");
	public static final ResourceLocation SHISUI_TORNADO = id("shisui_tornado");
	public static final ResourceLocation SHISUI_APOCALYPSE = id("shisui_apocalypse");
	public static final ResourceLocation SHISUI_IMPACT = id("shisui_impact");

	/**
	 * Prefixes the folder "nydosusanoovfx/", which differs from the package name nydosusanoo, so
	 * the paths for these ids sit under that folder; a name given here must not already carry it.
	 */
	private static ResourceLocation id(String name) {
		return NydoVfx.id("nydosusanoovfx/" + name);
	}

	private NydoSusanooVfx() {}
}
