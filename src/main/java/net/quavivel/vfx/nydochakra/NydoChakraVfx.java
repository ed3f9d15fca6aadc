/*
 * Holds effect identifiers, each built by NydoVfx.id from a path under nydochakra/, and a
 * keepalive length of 560 ticks; the private constructor keeps the class from being instantiated.
 */
package net.quavivel.vfx.nydochakra;

import net.minecraft.resources.ResourceLocation;
import net.quavivel.vfx.NydoVfx;

public final class NydoChakraVfx {
    public static final ResourceLocation CHAKRA_CHARGE = NydoVfx.id("nydochakra/chakra_charge");
    public static final ResourceLocation SUSANOO_AURA = NydoVfx.id("nydochakra/susanoo_aura");
    public static final ResourceLocation RASENGAN = NydoVfx.id("nydochakra/rasengan");
    public static final ResourceLocation RASENGAN_IMPACT = NydoVfx.id("nydochakra/rasengan_impact");
    public static final ResourceLocation RASENSHURIKEN = NydoVfx.id("nydochakra/rasenshuriken");
    public static final ResourceLocation RASENSHURIKEN_IMPACT = NydoVfx.id("nydochakra/rasenshuriken_impact");
    public static final int RASENGAN_KEEPALIVE_TICKS = 560;

    private NydoChakraVfx() {}
}
