/*
 * Animates a short-lived, self-lit flame sprite that drifts upward, cycles through eight texture
 * frames and fades in and out. The constructor turns an ARGB colour and a scale into a jittered
 * colour, a random 12 to 44 tick lifetime and a base size. Each tick then advances the frame and
 * damps motion. Each render derives alpha, green and size from the same life progress. FACTORY
 * reads the colour from argument 0 and a tenths-scaled size from argument 1.
 */
package net.quavivel.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class FlameParticle extends SingleQuadParticle {

  private static final float CELL          = 0.125f;
  private static final float CELL_UV_SIZE  = 0.124875f;

  private int frameX;
  private boolean flipU;
  private final float baseAlpha;
  private final float flameScale;
  private final float baseGreen;

  protected FlameParticle(ClientLevel level, double x, double y, double z,
                          double xSpeed, double ySpeed, double zSpeed,
                          int col, float scale) {
    super(level, x, y, z, xSpeed, ySpeed, zSpeed);
    // The motion set by the base constructor is shrunk to 1% and the requested speed added, so the
    // spawn speed dominates.
    this.f_107215_ = this.f_107215_ * 0.01 + xSpeed;
    this.f_107216_ = this.f_107216_ * 0.01 + ySpeed;
    this.f_107217_ = this.f_107217_ * 0.01 + zSpeed;
    // The difference of two random floats offsets each axis by up to ±0.05.
    this.f_107212_ += (this.f_107223_.m_188501_() - this.f_107223_.m_188501_()) * 0.05F;
    this.f_107213_ += (this.f_107223_.m_188501_() - this.f_107223_.m_188501_()) * 0.05F;
    this.f_107214_ += (this.f_107223_.m_188501_() - this.f_107223_.m_188501_()) * 0.05F;
    this.flameScale = this.f_107663_ * scale;
    net.quavivel.client.particle.LegacyColor color = net.quavivel.client.particle.LegacyColor.fromArgb(col);
    this.f_107230_ = color.alpha;
    this.f_107227_ = color.red;
    this.f_107228_ = color.green;
    this.f_107229_ = color.blue;
    jitterColor();
    this.baseAlpha = this.f_107230_;
    // Green fades out over the lifetime, shifting the flame towards red.
    this.baseGreen = this.f_107228_;
    // Math.random() * 0.8 + 0.2 lies in [0.2, 1.0), so age runs from 8 up to 40 and the lifetime
    // from 12 to 44 ticks.
    int age = (int)(8 / (Math.random() * 0.8 + 0.2));
    this.f_107225_ = age + 4;
    this.frameX = 0;
    this.flipU = this.f_107223_.m_188499_();
    this.f_107219_ = true;
  }

  private void jitterColor() {
    float jitter = net.quavivel.client.particle.LegacyColor.jitter(this.f_107223_);
    this.f_107227_ = net.quavivel.client.particle.LegacyColor.jittered(this.f_107227_, jitter);
    this.f_107228_ = net.quavivel.client.particle.LegacyColor.jittered(this.f_107228_, jitter);
    this.f_107229_ = net.quavivel.client.particle.LegacyColor.jittered(this.f_107229_, jitter);
  }

  @Override
  public void m_5989_() {
    this.f_107209_ = this.f_107212_;
    this.f_107210_ = this.f_107213_;
    this.f_107211_ = this.f_107214_;

    // The age is compared before it is incremented, so a lifetime of 12 gives 12 live ticks and
    // removal on the 13th.
    if (this.f_107224_++ >= this.f_107225_) {
      this.m_107274_();
      return;
    }

    // One frame every two ticks across eight columns: age 5 shows frame 2, and age 17 wraps to
    // frame 0.
    this.frameX = (this.f_107224_ / 2) % 8;

    this.f_107216_ += 0.003;

    this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

    this.f_107215_ *= 0.96;
    this.f_107216_ *= 0.96;
    this.f_107217_ *= 0.96;

    // Extra horizontal damping applies only while the on-ground flag is set.
    if (this.f_107218_) {
      this.f_107215_ *= 0.7;
      this.f_107217_ *= 0.7;
    }
  }

  @Override
  public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
    float lifeProgress = lifeProgress(partialTicks);
    float envelope = envelope(lifeProgress);
    this.f_107230_ = this.baseAlpha * envelope;
    this.f_107228_ = this.baseGreen * (1.0F - lifeProgress);
    // Randomly mirror the texture horizontally on every rendered frame.
    this.flipU = this.f_107223_.m_188499_();
    super.m_5744_(buffer, camera, partialTicks);
  }

  @Override
  public float m_5902_(float partialTicks) {
    return flameScale * envelope(lifeProgress(partialTicks));
  }

  private float lifeProgress(float partialTicks) {
    // Fraction of the lifetime elapsed, clamped to 0..1; a non-positive lifetime counts as
    // finished.
    return this.f_107225_ <= 0 ? 1.0F : Mth.m_14036_((this.f_107224_ + partialTicks) / this.f_107225_, 0.0F, 1.0F);
  }

  private float envelope(float lifeProgress) {
    float p = lifeProgress - 0.5F;
    // An inverted parabola peaking at 1 halfway through; at progress 0 or 1 it gives 1 - 0.25 ×
    // 3.5 = 0.125, so within 0..1 the zero clamp never takes effect.
    return Math.max(1.0F - p * p * 3.5F, 0.0F);
  }

  @Override
  protected int m_6355_(float partialTick) {
    // Fixed full-bright packed light, so the flame ignores world lighting.
    return 0xF000F0;
  }

  @Override
  protected float m_5970_() {
    // U edges of the current frame column, swapped when flipU is set; CELL_UV_SIZE stops just
    // short of the next column.
    return this.flipU ? this.frameX * CELL + CELL_UV_SIZE : this.frameX * CELL;
  }

  @Override
  protected float m_5952_() {
    return this.flipU ? this.frameX * CELL : this.frameX * CELL + CELL_UV_SIZE;
  }

  @Override
  protected float m_5951_() {
    // V covers the second row of the sheet, from 0.125 to just under 0.25.
    return 0.125F;
  }

  @Override
  protected float m_5950_() {
    return 0.24987501F;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return NarutoParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
  }

  /**
   * Missing arguments fall back to colour -1 and scale 1; for example, 15 at index 1 gives scale
   * 1.5.
   */
  public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, xSpeed, ySpeed, zSpeed, spriteSet, params) -> {
    float scale = net.quavivel.client.particle.LegacyParticleArgs.tenths(params, 1, 1.0f);
    int col = net.quavivel.client.particle.LegacyParticleArgs.intArg(params, 0, -1);
    return new FlameParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, col, scale);
  };
}
