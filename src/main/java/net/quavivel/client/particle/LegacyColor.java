package net.quavivel.client.particle;

import net.minecraft.util.RandomSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * A packed 0xAARRGGBB particle colour split into 0..1 channels, plus the small per-particle
 * brightness jitter the legacy particles apply once at spawn.
 */
@OnlyIn(Dist.CLIENT)
public final class LegacyColor {
    public final float alpha;
    public final float red;
    public final float green;
    public final float blue;

    private LegacyColor(float alpha, float red, float green, float blue) {
        this.alpha = alpha;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    /** -1 (0xFFFFFFFF) is opaque white; an alpha byte of 0 is fully transparent. */
    public static LegacyColor fromArgb(int argb) {
        return new LegacyColor(
                (argb >>> 24 & 0xFF) / 255.0F,
                (argb >> 16 & 0xFF) / 255.0F,
                (argb >> 8 & 0xFF) / 255.0F,
                (argb & 0xFF) / 255.0F);
    }

    /** One brightness factor between 0.9 and 1.1, shared by the three colour channels. */
    public static float jitter(RandomSource random) {
        return 0.9F + random.m_188501_() * 0.2F;
    }

    /** A channel scaled by the jitter factor, kept within 0..1. */
    public static float jittered(float channel, float jitter) {
        // A full channel of 1.0 times 1.1 is clamped back to 1.0, so saturated channels can only
        // darken.
        return Math.min(1.0F, Math.max(0.0F, channel * jitter));
    }
}
