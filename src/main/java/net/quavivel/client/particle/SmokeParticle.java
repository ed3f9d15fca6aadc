package net.quavivel.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Smoke puff drawn from one row of the shared particle sheet. It rises by a
 * fixed amount each tick, fades out over its lifetime and can be hidden from
 * one entity's first-person view.
 */
@OnlyIn(Dist.CLIENT)
public class SmokeParticle extends SingleQuadParticle {
    // The particle sheet is an 8x8 grid of frames.
    private static final float CELL = 1f / 8f;
    /**
     * 1/8 is 0.125, so each frame's UVs end 0.000125 short of the next cell.
     */
    private static final float CELL_UV_SIZE = 0.124875F; // slightly under a cell so neighbour frames don't bleed
    protected final float smokeParticleScale;
    /** Packed light value; 0 uses the world light. */
    private final int particleBrightness;
    private final int viewerId;
    private final double floatMotionY;
    private final double bounceMotion;
    protected final float baseAlpha;
    private int frameX;
    private final int frameY;

    protected SmokeParticle(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
            int color, float scale, int lifetime, int brightness, int viewerId, double floatMotionY, double bounceMotion) {
        super(level, x, y, z, 0, 0, 0);
        // The random starting velocity from the superclass is kept at a tenth and the caller's
        // velocity is added on top.
        this.f_107215_ = f_107215_ * 0.1 + vx;
        this.f_107216_ = f_107216_ * 0.1 + vy;
        this.f_107217_ = f_107217_ * 0.1 + vz;
        LegacyColor c = LegacyColor.fromArgb(color);
        this.f_107230_ = c.alpha;
        this.f_107227_ = c.red;
        this.f_107228_ = c.green;
        this.f_107229_ = c.blue;
        // The tint is jittered once at spawn, and baseAlpha is captured only after this.
        jitterColor();
        // Keeps the superclass's random quadSize scaled by 0.75 times scale, then zeroes quadSize
        // so only getQuadSize drives the drawn size.
        this.smokeParticleScale = f_107663_ * 0.75f * scale;
        this.f_107663_ = 0;
        if (lifetime > 0) {
            this.f_107225_ = lifetime;
        } else {
            // Random lifetime between 8 and 40 ticks: the random value is in [0,1), so the divisor
            // falls in [0.2,1.0), giving 8/1.0 = 8 up to 8/0.2 = 40.
            this.f_107225_ = (int) (8 / (f_107223_.m_188500_() * 0.8 + 0.2));
            // The lifetime is multiplied by the fractional scale and kept at one tick or more.
            this.f_107225_ = Math.max(1, (int) (this.f_107225_ * scale));
        }
        this.particleBrightness = brightness;
        // Any negative viewer id becomes -1, meaning no viewer is hidden.
        this.viewerId = viewerId >= 0 ? viewerId : -1;
        this.floatMotionY = floatMotionY;
        this.bounceMotion = bounceMotion;
        this.baseAlpha = f_107230_;
        // Starting atlas cell; tick() walks frameX along row frameY.
        this.frameX = 0;
        // Row 2 of the sheet; only frameX changes during the particle's life.
        this.frameY = 2;
        // Turns on collision, so move() takes the per-axis path.
        this.f_107219_ = true;
    }

    private void jitterColor() {
        float j = LegacyColor.jitter(f_107223_);
        this.f_107227_ = LegacyColor.jittered(f_107227_, j);
        this.f_107228_ = LegacyColor.jittered(f_107228_, j);
        this.f_107229_ = LegacyColor.jittered(f_107229_, j);
    }

    @Override
    public void m_5989_() {
        this.f_107209_ = f_107212_;
        this.f_107210_ = f_107213_;
        this.f_107211_ = f_107214_;
        // A lifetime of 0 removes the particle on its first tick.
        if (this.f_107225_ != 0 && this.f_107224_++ < this.f_107225_) {
            // Step backwards through the row's 8 frames over the lifetime.
            this.frameX = Mth.m_14045_(7 - this.f_107224_ * 8 / this.f_107225_, 0, 7);
            this.f_107216_ += floatMotionY;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            // If the particle did not rise this tick, horizontal motion grows by 10% before the
            // regular 0.96 drag.
            if (this.f_107213_ == this.f_107210_) {
                this.f_107215_ *= 1.1;
                this.f_107217_ *= 1.1;
            }
            this.f_107215_ *= 0.96;
            this.f_107216_ *= 0.96;
            this.f_107217_ *= 0.96;
            if (this.f_107218_) {
                this.f_107215_ *= 0.7;
                this.f_107217_ *= 0.7;
            }
        } else {
            this.m_107274_();
        }
    }

    // Like Particle.move(), but resolves each axis separately through
    // Entity.m_198894_ and scales the blocked axis' motion by bounceMotion.
    @Override
    public void m_6257_(double x, double y, double z) {
        double ox = x, oy = y, oz = z;
        if (this.f_107219_) {
            // Y is resolved first, then X, then Z, each against the box left by the step before.
            // Changing this order changes how corner hits resolve.
            Vec3 moved = Entity.m_198894_(null, new Vec3(0, y, 0), this.m_107277_(), this.f_107208_, List.of());
            y = moved.f_82480_;
            this.m_107259_(this.m_107277_().m_82386_(0, y, 0));
            moved = Entity.m_198894_(null, new Vec3(x, 0, 0), this.m_107277_(), this.f_107208_, List.of());
            x = moved.f_82479_;
            this.m_107259_(this.m_107277_().m_82386_(x, 0, 0));
            moved = Entity.m_198894_(null, new Vec3(0, 0, z), this.m_107277_(), this.f_107208_, List.of());
            z = moved.f_82481_;
            this.m_107259_(this.m_107277_().m_82386_(0, 0, z));
        } else {
            this.m_107259_(this.m_107277_().m_82386_(x, y, z));
        }
        this.m_107275_();
        if (ox != x) this.f_107215_ *= bounceMotion;
        // Counts as on the ground only when a downward move was blocked and bounceMotion is 0, so
        // a bouncing puff never gets ground friction.
        if (oy != y) { this.f_107216_ *= bounceMotion; this.f_107218_ = (bounceMotion == 0 && oy < 0); }
        if (oz != z) this.f_107217_ *= bounceMotion;
    }

    @Override
    public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
        // Hide the particle if the viewer is the camera entity and first-person is on.
        if (camera.m_90592_() != null && camera.m_90592_().m_19879_() == viewerId) {
            // Hides only in first person, only from the entity whose id was given at spawn.
            if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_())
                return;
        }
        // Fade alpha quadratically across the lifetime.
        float t = lifeProgress(partialTick);
        // Alpha drops to half of baseAlpha by the end of life, not to zero; for example, at t =
        // 0.5 it is 0.875 of baseAlpha.
        f_107230_ = baseAlpha * (1f - t * t * 0.5f);
        super.m_5744_(buffer, camera, partialTick);
    }

    @Override
    public float m_5902_(float partialTicks) {
        // The size reaches full scale once 1/32 of the lifetime has passed, and before that it
        // grows linearly from zero.
        return smokeParticleScale * Mth.m_14036_(lifeProgress(partialTicks) * 32f, 0, 1);
    }

    /** Fraction of the lifetime elapsed (0 at spawn, 1 at death). */
    protected float lifeProgress(float partialTicks) {
        // A lifetime of 0 or less counts as fully elapsed, which also avoids dividing by zero.
        return this.f_107225_ <= 0 ? 1.0F : Mth.m_14036_((this.f_107224_ + partialTicks) / this.f_107225_, 0.0F, 1.0F);
    }

    @Override
    protected int m_6355_(float partialTick) {
        // The same value fills both the block-light and sky-light halves of the packed light.
        if (particleBrightness != 0)
            return particleBrightness << 16 | particleBrightness;
        return super.m_6355_(partialTick);
    }

    /**
     * These UV bounds replace sprite lookup: they select a cell from the sheet by frameX and
     * frameY, so the sprite set passed in is not used here.
     */
    protected float m_5970_() { return frameX * CELL; }
    protected float m_5952_() { return m_5970_() + CELL_UV_SIZE; }
    protected float m_5951_() { return frameY * CELL; }
    protected float m_5950_() { return m_5951_() + CELL_UV_SIZE; }

    @Override
    public ParticleRenderType m_7556_() {
        return NarutoParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Parameters, in order:
     *   [0] color (0xAARRGGBB, default 0xFFFFFFFF)
     *   [1] scale in tenths (default 1.0)
     *   [2] lifetime (default 0 = random)
     *   [3] packed light value (default 0 = world light)
     *   [4] viewer entity id hidden in first person (default -1 = none)
     *   [5] float-motion-Y in thousandths (default 0.004)
     *   [6] bounce-motion in hundredths (default 0)
     * All optional; fewer params just get the defaults above.
     */
    public static final NarutoParticleClient.Factory FACTORY = (world, x, y, z, vx, vy, vz, sprites, params) ->
            new SmokeParticle(world, x, y, z, vx, vy, vz,
                    LegacyParticleArgs.intArg(params, 0, 0xFFFFFFFF), // color
                    LegacyParticleArgs.tenths(params, 1, 1f),         // scale
                    LegacyParticleArgs.intArg(params, 2, 0),          // lifetime
                    LegacyParticleArgs.intArg(params, 3, 0),          // brightness
                    LegacyParticleArgs.intArg(params, 4, -1),         // viewer id
                    LegacyParticleArgs.thousandths(params, 5, 0.004), // float Y
                    LegacyParticleArgs.hundredths(params, 6, 0f));    // bounce
}
