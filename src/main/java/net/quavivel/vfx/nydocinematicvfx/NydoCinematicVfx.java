/*
 * Holds two effect identifiers built by NydoVfx.id from paths under nydocinematicvfx/; the private
 * constructor prevents instances.
 */
package net.quavivel.vfx.nydocinematicvfx;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoCinematicVfx {
    public static final ResourceLocation SHISUI_MOON_AURA = NydoVfx.id("nydocinematicvfx/shisui_moon_aura");
    public static final ResourceLocation SHISUI_MOON_IMPACT = NydoVfx.id("nydocinematicvfx/shisui_moon_impact");

    private NydoCinematicVfx() {}
}
