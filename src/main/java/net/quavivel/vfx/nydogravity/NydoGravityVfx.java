/*
 * Holds four effect ids under the "nydogravity/" path, three SHINRA_CHARGE variants and one
 * impact, each made once at class load through NydoVfx.id.
 */
package net.quavivel.vfx.nydogravity;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoGravityVfx {
	public static final ResourceLocation SHINRA_CHARGE_SAFE = NydoVfx.id("nydogravity/shinra_charge_safe");
	public static final ResourceLocation SHINRA_CHARGE_HAZARD = NydoVfx.id("nydogravity/shinra_charge_hazard");
	public static final ResourceLocation SHINRA_CHARGE_ANNIHILATION = NydoVfx.id("nydogravity/shinra_charge_annihilation");
	public static final ResourceLocation SHINRA_IMPACT = NydoVfx.id("nydogravity/shinra_impact");

	/**
	 * The private constructor keeps the class a holder of constants only.
	 */
	private NydoGravityVfx() {}
}
