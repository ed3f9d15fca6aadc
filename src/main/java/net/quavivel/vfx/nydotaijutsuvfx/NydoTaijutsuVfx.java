/*
 * Holds four white effect ids under "nydotaijutsuvfx/": the HIT_WHITE variants light, plain and
 * heavy, plus one lift id, each made once through NydoVfx.id.
 */
package net.quavivel.vfx.nydotaijutsuvfx;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoTaijutsuVfx {
	public static final ResourceLocation HIT_WHITE_LIGHT = NydoVfx.id("nydotaijutsuvfx/hit_white_light");
	public static final ResourceLocation HIT_WHITE = NydoVfx.id("nydotaijutsuvfx/hit_white");
	public static final ResourceLocation HIT_WHITE_HEAVY = NydoVfx.id("nydotaijutsuvfx/hit_white_heavy");
	public static final ResourceLocation LIFT_WHITE = NydoVfx.id("nydotaijutsuvfx/lift_white");

	private NydoTaijutsuVfx() {}
}
