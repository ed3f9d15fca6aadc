/*
 * A client-only textured particle whose starting roll follows the horizontal direction of its
 * initial velocity. The constructor randomizes its lifetime, size, starting alpha and channels,
 * and a small spin. Each tick moves it, damps its velocity by f_172258_ and adds the spin. Each
 * frame, the render step recomputes alpha from a sine of progress and slides two channels toward
 * fixed end values, while the size grows from 0.68 to 1.73 times its base. The nested Provider
 * builds one particle per spawn request from its stored sprite set.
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
public class NYMatatabiClawParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseScale;
    private final float baseAlpha;
    private final float spin;
    private final float blueBoost;

    protected NYMatatabiClawParticle(ClientLevel level, double x, double y, double z,
                                     double xSpeed, double ySpeed, double zSpeed, SpriteSet sprites) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // Unlike NYCombatEffectParticle, the sprite set is not null-checked here or in the tick
        // step, so the provider must supply one.
        this.m_108335_(sprites);
        // The lifetime is 8 ticks plus a random bonus.
        this.f_107225_ = 8 + this.f_107223_.m_188503_(6);
        this.baseScale = 0.92F + this.f_107223_.m_188501_() * 0.48F;
        this.f_107663_ = this.baseScale;
        this.baseAlpha = 0.9F + this.f_107223_.m_188501_() * 0.1F;
        this.f_107230_ = this.baseAlpha;
        // These starting channel values only last until the first render, which overwrites
        // f_107227_ and f_107228_ from progress.
        this.f_107227_ = 0.25F + this.f_107223_.m_188501_() * 0.12F;
        this.f_107228_ = 0.76F + this.f_107223_.m_188501_() * 0.16F;
        this.f_107229_ = 1.0F;
        this.blueBoost = 0.08F + this.f_107223_.m_188501_() * 0.08F;
        this.f_107219_ = false;
        // The tick step multiplies every velocity axis by f_172258_, so 0.82 here sets the drag.
        this.f_172258_ = 0.82F;
        // The horizontal speed is cut to 60% and the vertical speed to 44% before the particle
        // ever moves.
        this.f_107215_ = xSpeed * 0.6D;
        this.f_107216_ = ySpeed * 0.44D;
        this.f_107217_ = zSpeed * 0.6D;
        // The roll follows atan2 of the horizontal velocity, so x and z speeds of 1 and 1 give
        // π/4. The 0.0001 threshold on the summed absolute speeds falls back to a random roll when
        // there is no usable direction.
        float directionRoll = Math.abs(xSpeed) + Math.abs(zSpeed) > 0.0001D
                ? (float) Math.atan2(zSpeed, xSpeed)
                : this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        // A random offset of up to about ±0.375 radians keeps bursts fired in one direction from
        // looking identical.
        this.f_107231_ = directionRoll + (this.f_107223_.m_188501_() - 0.5F) * 0.75F;
        this.f_107204_ = this.f_107231_;
        // The spin is centred on zero and scaled by 0.18, so it can turn either way each tick.
        this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.18F;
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

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        this.f_107215_ *= this.f_172258_;
        this.f_107216_ *= this.f_172258_;
        this.f_107217_ *= this.f_172258_;
        this.f_107231_ += this.spin;
        this.m_108339_(this.sprites);
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float progress = this.progress(partialTick);
        // flash runs from 1 at birth to 0 at death, so f_107227_ slides from 0.24 plus blueBoost
        // down to 0.24, and f_107228_ slides from 0.90 down to 0.78.
        float flash = 1.0F - progress;
        // The sine of progress times π is 0 at both ends of life and peaks at the midpoint.
        this.f_107230_ = this.baseAlpha * Mth.m_14036_((float) Math.sin(progress * (float) Math.PI), 0.0F, 1.0F);
        this.f_107227_ = Mth.m_14036_(0.24F + this.blueBoost * flash, 0.0F, 1.0F);
        this.f_107228_ = Mth.m_14036_(0.78F + 0.12F * flash, 0.0F, 1.0F);
        this.f_107229_ = 1.0F;
        super.m_5744_(buffer, camera, partialTick);
    }

    public float m_5902_(float partialTick) {
        float p = this.progress(partialTick);
        // The size is 0.68 of base at birth and 1.73 at death, so a base of 1.0 at progress 0.5
        // gives 1.205.
        return this.baseScale * (0.68F + p * 1.05F);
    }

    /**
     * This is the same clamped age-over-lifetime ratio used by the other particles, returning 1
     * when the lifetime is not positive.
     */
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

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public NYMatatabiClawParticle m_6966_(SimpleParticleType type, ClientLevel level,
                                              double x, double y, double z,
                                              double dx, double dy, double dz) {
            return new NYMatatabiClawParticle(level, x, y, z, dx, dy, dz, this.sprites);
        }
    }
}
