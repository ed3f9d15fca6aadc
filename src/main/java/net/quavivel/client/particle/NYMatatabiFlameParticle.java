/*
 * A client-only rising textured particle with two parameter sets chosen by the aura flag: aura
 * particles live longer, start smaller and dimmer, drift more slowly and are damped less. Each
 * tick adds a sinusoidal sideways sway, moves the particle, damps its velocity by f_172258_ and
 * then adds a constant upward push, while the swirl turns its roll. Each frame, the render step
 * fades alpha with a sine of progress and moves two channels linearly toward their end values. The
 * nested Provider fixes the aura flag per instance, so two providers can serve two particle types.
 */
package net.quavivel.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class NYMatatabiFlameParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseScale;
    private final float baseAlpha;
    private final float swirl;
    private final boolean aura;

    protected NYMatatabiFlameParticle(ClientLevel level, double x, double y, double z,
                                      double xSpeed, double ySpeed, double zSpeed,
                                      SpriteSet sprites, boolean aura) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // The sprite set is used without a null check, here and in the tick step.
        this.m_108335_(sprites);
        this.aura = aura;
        // The lifetime is 20 ticks plus a random bonus below 10 for aura particles, and 14 plus a
        // bonus below 6 otherwise.
        this.f_107225_ = (aura ? 20 : 14) + this.f_107223_.m_188503_(aura ? 10 : 6);
        this.baseScale = aura
                ? 0.42F + this.f_107223_.m_188501_() * 0.26F
                : 0.6F + this.f_107223_.m_188501_() * 0.38F;
        this.f_107663_ = this.baseScale;
        this.baseAlpha = aura ? 0.62F : 0.88F;
        this.f_107230_ = this.baseAlpha;
        // These channel values are replaced at the first render by the progress-driven values.
        this.f_107227_ = 0.08F + this.f_107223_.m_188501_() * 0.08F;
        this.f_107228_ = 0.5F + this.f_107223_.m_188501_() * 0.22F;
        this.f_107229_ = 1.0F;
        this.f_107219_ = false;
        this.f_172258_ = aura ? 0.9F : 0.84F;
        this.f_107215_ = xSpeed * (aura ? 0.35D : 0.5D);
        // The constant term gives every particle an initial upward speed, even when ySpeed is
        // zero.
        this.f_107216_ = ySpeed * (aura ? 0.25D : 0.42D) + (aura ? 0.010D : 0.018D);
        this.f_107217_ = zSpeed * (aura ? 0.35D : 0.5D);
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // The swirl takes a random sign with a magnitude of 0.05 plus up to 0.12 per tick.
        this.swirl = (this.f_107223_.m_188499_() ? 1.0F : -1.0F) * (0.05F + this.f_107223_.m_188501_() * 0.12F);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        // Adding the roll to the age shifts the phase of each particle, so a burst does not sway
        // in step; the amplitude is 0.006 for aura particles and 0.010 otherwise.
        double sway = Math.sin((this.f_107224_ + this.f_107231_) * 0.55D) * (this.aura ? 0.006D : 0.010D);
        // The sway is added to x and subtracted from z, so it pushes along one diagonal and back.
        this.f_107215_ += sway * 0.12D;
        this.f_107217_ -= sway * 0.12D;
        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        // The lift is added after damping, so the vertical speed settles where v equals v times
        // drag plus lift, giving 0.0018 / 0.1 = 0.018 for aura particles and 0.0028 / 0.16 =
        // 0.0175 otherwise.
        this.f_107216_ += this.aura ? 0.0018D : 0.0028D;
        this.f_107231_ += this.swirl;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float p = this.progress(partialTick);
        // The sine fade is 0 at birth and at death and reaches full baseAlpha at the midpoint.
        float fade = Mth.m_14031_(p * (float) Math.PI);
        this.f_107230_ = this.baseAlpha * Mth.m_14036_(fade, 0.0F, 1.0F);
        // These fall linearly with progress, from 0.18 to 0.08 and from 0.76 to 0.52.
        this.f_107227_ = 0.08F + 0.1F * (1.0F - p);
        this.f_107228_ = 0.52F + 0.24F * (1.0F - p);
        this.f_107229_ = 1.0F;
        super.m_5744_(buffer, camera, partialTick);
    }

    public float m_5902_(float partialTick) {
        float p = this.progress(partialTick);
        // Aura particles grow from 0.70 to 1.52 times their base size, and the others from 0.80 to
        // 1.78.
        return this.baseScale * (this.aura ? 0.70F + p * 0.82F : 0.80F + p * 0.98F);
    }

    private float progress(float partialTick) {
        return this.f_107225_ <= 0
                ? 1.0F
                : Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
    }

    @Override
    protected int m_6355_(float partialTick) {
        return 0xF000F0;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public boolean shouldCull() {
        return false;
    }

    @OnlyIn(Dist.CLIENT)
    public static class Provider implements ParticleProvider<SimpleParticleType> {

        private final SpriteSet sprites;
        private final boolean aura;

        public Provider(SpriteSet sprites, boolean aura) {
            this.sprites = sprites;
            this.aura = aura;
        }

        @Override
        public NYMatatabiFlameParticle m_6966_(SimpleParticleType type, ClientLevel level,
                                               double x, double y, double z,
                                               double dx, double dy, double dz) {
            return new NYMatatabiFlameParticle(level, x, y, z, dx, dy, dz, this.sprites, this.aura);
        }
    }
}
