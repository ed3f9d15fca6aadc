/*
 * Holds a field-of-view scale, a sine wobble amplitude and its period in ticks, each clamped into
 * fixed bounds whenever a profile is built.
 */
package net.quavivel.vfx.cameralens;

import net.minecraft.util.Mth;

public record CameraLensProfile(float compression, float breathing, float periodTicks) {
    public static final CameraLensProfile NONE = new CameraLensProfile(1.0f, 0.0f, 80.0f);

    public CameraLensProfile {
        compression = Mth.m_14036_(compression, 0.55f, 1.45f);
        breathing = Mth.m_14036_(breathing, 0.0f, 12.0f);
        periodTicks = Mth.m_14036_(periodTicks, 8.0f, 400.0f);
    }

    /**
     * Only compression and breathing count here, so a profile with any period still counts as
     * identity.
     */
    public boolean isIdentity() {
        return Math.abs(this.compression - 1.0f) <= 0.0001f && this.breathing <= 0.0001f;
    }
}
