/*
 * A client-only textured particle whose channel values come from a packed 32-bit int, with a
 * randomized size, lifetime, roll and spin direction. The constructor fixes the base values once.
 * Each tick moves the particle, damps its velocity by 0.82 and turns it by spinSpeed. Each frame,
 * the render step derives a fade factor from progress through the lifetime before handing off to
 * the superclass, and the size grows linearly with that progress by the grow factor. fullFade
 * chooses between a sine rise-and-fall fade and a quadratic fade-out.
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
public class NYCombatEffectParticle extends TextureSheetParticle {

    private final SpriteSet sprites;
    private final float baseScale;
    private final float baseAlpha;
    private final float spinSpeed;
    private final float grow;
    private final boolean fullFade;

    public NYCombatEffectParticle(ClientLevel level, double x, double y, double z,
                                  double xSpeed, double ySpeed, double zSpeed,
                                  SpriteSet sprites, int argbColor, float scale,
                                  int lifetime, float spinSpeed, float grow, boolean fullFade) {
        super(level, x, y, z, xSpeed, ySpeed, zSpeed);
        this.sprites = sprites;
        // sprites may be null, and both here and in the tick step the sprite calls are skipped in
        // that case rather than failing.
        if (sprites != null) {
            this.m_108335_(sprites);
        }

        // decodeColor must run before baseAlpha is read, because it writes the f_107230_ value
        // that baseAlpha copies.
        decodeColor(argbColor);
        this.baseAlpha = this.f_107230_;
        // The scale is jittered by 0.88 plus 0.24 times a random draw, so a draw of 0.5 leaves a
        // requested scale of 1.0 unchanged.
        this.baseScale = scale * (0.88F + this.f_107223_.m_188501_() * 0.24F);
        this.f_107663_ = this.baseScale;
        // The floor of 2 keeps a zero or negative requested lifetime from producing a particle
        // that is removed before it is ever drawn.
        this.f_107225_ = Math.max(2, lifetime + this.f_107223_.m_188503_(3));
        // The spin direction is picked at random, and its magnitude is scaled by 0.75 plus half a
        // random draw.
        this.spinSpeed = spinSpeed * (this.f_107223_.m_188499_() ? 1.0F : -1.0F)
                * (0.75F + this.f_107223_.m_188501_() * 0.5F);
        this.grow = grow;
        this.fullFade = fullFade;
        // The starting roll is random, and f_107204_ is set to match it because the tick step
        // keeps f_107204_ one step behind f_107231_.
        this.f_107231_ = this.f_107223_.m_188501_() * ((float) Math.PI * 2.0F);
        this.f_107204_ = this.f_107231_;
        // Velocity is set explicitly to the raw arguments, so the tick step damps exactly the
        // speed that was requested.
        this.f_107215_ = xSpeed;
        this.f_107216_ = ySpeed;
        this.f_107217_ = zSpeed;
        this.f_107219_ = false;
    }

    /**
     * The top byte goes into f_107230_ and the lower three bytes into the next three fields, each
     * divided by 255; for example, 0x80FF0000 gives about 0.502, 1.0, 0 and 0.
     */
    private void decodeColor(int color) {
        this.f_107230_ = ((color >>> 24) & 0xFF) / 255.0F;
        this.f_107227_ = ((color >>> 16) & 0xFF) / 255.0F;
        this.f_107228_ = ((color >>> 8) & 0xFF) / 255.0F;
        this.f_107229_ = (color & 0xFF) / 255.0F;
        // A zero top byte is treated as 1.0, so an int written as only three bytes still produces
        // a visible particle.
        if (this.f_107230_ <= 0.0F) {
            this.f_107230_ = 1.0F;
        }
        // One jitter factor is shared by all three channels, so their ratios are kept and only the
        // brightness shifts; the clamp is needed because 1.0 times 1.08 would exceed 1.
        float jitter = 0.92F + this.f_107223_.m_188501_() * 0.16F;
        this.f_107227_ = Mth.m_14036_(this.f_107227_ * jitter, 0.0F, 1.0F);
        this.f_107228_ = Mth.m_14036_(this.f_107228_ * jitter, 0.0F, 1.0F);
        this.f_107229_ = Mth.m_14036_(this.f_107229_ * jitter, 0.0F, 1.0F);
    }

    @Override
    public void m_5989_() {
        // The previous position and roll are copied before the early return, so the final frame
        // does not interpolate from stale values.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;
        this.f_107204_ = this.f_107231_;

        // The post-increment compares the old age, so with a lifetime of 2 the particle moves at
        // ages 0 and 1 and is removed on the third tick.
        if (this.f_107224_++ >= this.f_107225_) {
            this.m_107274_();
            return;
        }

        this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        // With a damping of 0.82 per tick, the speed falls to about 0.37 of its start after 5
        // ticks.
        this.f_107215_ *= 0.82D;
        this.f_107216_ *= 0.82D;
        this.f_107217_ *= 0.82D;
        this.f_107231_ += this.spinSpeed;

        if (this.sprites != null) {
            this.m_108339_(this.sprites);
        }
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        float progress = this.progress(partialTick);
        // The sine curve is 0 at both ends and 1 at the midpoint, while 1 minus progress squared
        // starts at 1 and gives 0.75 at progress 0.5.
        float fade = this.fullFade
                ? Mth.m_14031_(progress * (float) Math.PI)
                : 1.0F - progress * progress;
        // The value is recomputed from baseAlpha every frame, so fading never compounds across
        // frames.
        this.f_107230_ = this.baseAlpha * Mth.m_14036_(fade, 0.0F, 1.0F);
        super.m_5744_(buffer, camera, partialTick);
    }

    public float m_5902_(float partialTick) {
        float progress = this.progress(partialTick);
        // For example, a baseScale of 0.5 with a grow of 1.0 reaches 1.0 at the end of life.
        return this.baseScale * (1.0F + this.grow * progress);
    }

    /**
     * Progress is age plus partialTick over lifetime, clamped to the range 0 to 1, so age 3,
     * partial 0.5 and lifetime 7 give 0.5; a non-positive lifetime returns 1.
     */
    private float progress(float partialTick) {
        return this.f_107225_ <= 0
                ? 1.0F
                : Mth.m_14036_((this.f_107224_ + partialTick) / (float) this.f_107225_, 0.0F, 1.0F);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // The same packed constant is returned every frame, whatever partialTick is.
        return 0xF000F0;
    }

    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    public boolean shouldCull() {
        return false;
    }
}
