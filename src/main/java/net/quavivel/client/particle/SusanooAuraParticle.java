/*
 * A client-only textured particle that drifts from a starting velocity, grows slightly over its
 * life and has its alpha recomputed from life progress every frame. The constructor decodes an
 * ARGB int through LegacyColor, shifts the three colour channels by one shared random jitter, and
 * picks a random size factor and, when none is given, a random lifetime. Each tick moves the
 * particle and damps its velocity, and rendering derives alpha and size from the same clamped
 * progress value. FACTORY reads up to four numeric parameters, each with a default, and forwards
 * them to the constructor.
 */
package net.quavivel.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class SusanooAuraParticle extends TextureSheetParticle {
    private final float auraScale;
    private final float baseAlpha;
    private final int particleBrightness;

    protected SusanooAuraParticle(
            ClientLevel level,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            int color,
            float scale,
            int maxAge,
            int brightness,
            SpriteSet sprites
    ) {
        // Zero speeds go to the parent constructor; the real speeds are written straight into the
        // velocity fields at the end of this constructor.
        super(level, x, y, z, 0.0D, 0.0D, 0.0D);
        if (sprites != null) {
            this.m_108335_(sprites);
        }
        LegacyColor decoded = LegacyColor.fromArgb(color);
        this.f_107230_ = decoded.alpha;
        this.f_107227_ = decoded.red;
        this.f_107228_ = decoded.green;
        this.f_107229_ = decoded.blue;
        // Jitter runs before baseAlpha is captured and only touches red, green and blue, so
        // baseAlpha keeps the decoded alpha unchanged.
        this.jitterColor();
        this.baseAlpha = this.f_107230_;
        // With scale 1.0 the random factor keeps auraScale between 0.85 and 1.20.
        this.auraScale = (0.85F + this.f_107223_.m_188501_() * 0.35F) * scale;
        this.f_107663_ = 0.0F;
        // A maxAge of zero or less, from a caller or a parameter, falls back to 18 plus a random
        // offset instead of giving a particle that dies at once.
        this.f_107225_ = maxAge > 0 ? maxAge : 18 + this.f_107223_.m_188503_(8);
        this.particleBrightness = brightness;
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        this.f_107219_ = false;
    }

    private void jitterColor() {
        float jitter = LegacyColor.jitter(this.f_107223_);
        this.f_107227_ = LegacyColor.jittered(this.f_107227_, jitter);
        this.f_107228_ = LegacyColor.jittered(this.f_107228_, jitter);
        this.f_107229_ = LegacyColor.jittered(this.f_107229_, jitter);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        // The age is compared before it is incremented, so with a lifetime of 22 the particle is
        // removed on its 23rd tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= 0.88D;
        // All three speeds are multiplied by 0.88 each tick, and vertical speed also gains 0.002,
        // so a particle with no vertical speed settles near 0.002 / 0.12 ≈ 0.0167 blocks per tick
        // upward.
        this.f_107216_ = this.f_107216_ * 0.88D + 0.002D;
        this.f_107217_ *= 0.88D;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float progress = this.lifeProgress(partialTick);
        // The alpha set in the constructor is overwritten here before every draw, using baseAlpha
        // as the peak and the progress times pi as input.
        this.f_107230_ = this.baseAlpha * Mth.m_14031_(progress * (float) Math.PI);
        super.m_5744_(buffer, camera, partialTick);
    }

    public float m_5902_(float partialTick) {
        float progress = this.lifeProgress(partialTick);
        // Size grows linearly from 0.07 to 0.115 times auraScale; with auraScale 1.0 at half life
        // it is 0.07 + 0.5 × 0.045 = 0.0925.
        return this.auraScale * (0.07F + progress * 0.045F);
    }

    private float lifeProgress(float partialTick) {
        // A non-positive lifetime returns 1 instead of dividing by zero; otherwise age plus the
        // partial tick is divided by the lifetime and kept within 0 to 1.
        return this.f_107225_ <= 0 ? 1.0F : Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // The brightness is packed into both 16-bit halves; 240 gives (240 << 16) | 240 =
        // 15728880, which is also the value used when brightness is zero or negative.
        return this.particleBrightness > 0 ? this.particleBrightness << 16 | this.particleBrightness : 15728880;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public boolean shouldCull() {
        return false;
    }

    /**
     * Defaults apply for any missing argument: colour 0x70FFFFFF, scale 1.0 read through
     * LegacyParticleArgs.tenths, lifetime 22 and brightness 240.
     */
    public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, sx, sy, sz, sprites, parameters) -> {
        int color = LegacyParticleArgs.intArg(parameters, 0, 0x70FFFFFF);
        float scale = LegacyParticleArgs.tenths(parameters, 1, 1.0F);
        int maxAge = LegacyParticleArgs.intArg(parameters, 2, 22);
        int brightness = LegacyParticleArgs.intArg(parameters, 3, 240);
        return new SusanooAuraParticle(level, x, y, z, sx, sy, sz, color, scale, maxAge, brightness, sprites);
    };
}
