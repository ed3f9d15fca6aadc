package net.quavivel.combat.camera;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Projects damage source on the receiver's horizontal plane. */
public final class NydoImpactBearing {
    /** Bearing used when no direction can be resolved. */
    public static final float FRONT = 0.0F;
    private NydoImpactBearing() {}

    public static float of(Entity receiver, Entity source) {
        if (receiver == null || source == null) return FRONT;
        double x = source.m_20185_() - receiver.m_20185_();
        double z = source.m_20189_() - receiver.m_20189_();
        // Sources closer than 0.001 blocks horizontally give no usable direction.
        if (x * x + z * z < 1.0E-6D) return FRONT;
        // Direction to the source expressed as a Minecraft yaw, then taken relative to the
        // receiver's body yaw (0 front, +90 right).
        float sourceBearing = (float) (Mth.m_14136_(-x, z) * 57.2957763671875);
        // Living entities use body yaw so the bearing ignores head turning.
        float receiverYaw = receiver instanceof LivingEntity living ? living.f_20883_ : receiver.m_146908_();
        return Mth.m_14177_(sourceBearing - receiverYaw);
    }

    /**
     * Packs a wrapped bearing into one byte, about 1.4 degrees per step; 90 encodes as 64. +180
     * rounds to 128 and wraps to -128, which decodes as -180, the same direction.
     */
    public static byte encode(float degrees) {
        // Non-finite input falls back to FRONT.
        float wrapped = Mth.m_14177_(Float.isFinite(degrees) ? degrees : FRONT);
        return (byte) Math.round(wrapped * 128.0F / 180.0F);
    }

    public static float decode(byte encoded) {
        return encoded * 180.0F / 128.0F;
    }

    /**
     * Front and right components of a bearing: 90 gives front 0 and right 1.
     */
    public static float front(float degrees) { return Mth.m_14089_(degrees * 0.017453292F); }
    public static float right(float degrees) { return Mth.m_14031_(degrees * 0.017453292F); }
}
