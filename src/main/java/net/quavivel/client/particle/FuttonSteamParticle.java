/*
 * Draws a steam puff that rises slowly, spreads along surfaces, fades, and is hidden from one
 * chosen viewer in first-person view. It uses its own render type, which binds the particle sheet
 * with nearest filtering and alpha blending and no depth writes. The constructor resolves defaults
 * for colour, scale, lifetime and viewer. Each tick plays the frames of row 2 backwards and
 * applies float, spread and damping, while a custom move handles collision per axis and scales
 * blocked velocity by bounceMotion. FACTORY decodes up to seven integer arguments into these
 * settings.
 */
package net.quavivel.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;

@OnlyIn(Dist.CLIENT)
public class FuttonSteamParticle extends SingleQuadParticle {
  private static final int DEFAULT_STEAM_COLOR = 0x70F2F2F2;
  private static final float CELL = 0.125f;
  private static final float CELL_UV_SIZE = 0.124875f;
  private static final ResourceLocation PARTICLES_PNG = new ResourceLocation("quavivel", "textures/particles.png");

  private static final ParticleRenderType FUTTON_STEAM_RENDER_TYPE = new ParticleRenderType() {
    @Override
    public void m_6505_(BufferBuilder buffer, TextureManager textureManager) {
      // Depth writes and culling are turned off and blending on for the whole batch; the end
      // method below turns them back, so the two must run as a pair.
      RenderSystem.depthMask(false);
      RenderSystem.disableCull();
      RenderSystem.enableBlend();
      RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
      RenderSystem.setShader(GameRenderer::m_172829_);
      AbstractTexture texture = textureManager.m_118506_(PARTICLES_PNG);
      texture.m_117960_(false, false);
      RenderSystem.setShaderTexture(0, PARTICLES_PNG);
      // Binds the sheet directly so the filtering calls below apply to this texture.
      RenderSystem.bindTexture(texture.m_117963_());
      // Nearest filtering for both min and mag keeps pixel-art frames sharp.
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
      GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
      // The buffer is begun only after all the state above is set.
      buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
    }

    @Override
    public void m_6294_(Tesselator tesselator) {
      // The batch is drawn before depth writes, culling and blending are restored.
      tesselator.m_85914_();
      RenderSystem.depthMask(true);
      RenderSystem.enableCull();
      RenderSystem.disableBlend();
    }

    @Override
    public String toString() {
      return "quavivel:futton_steam_sheet";
    }
  };

  private final float steamParticleScale;
  private final int particleBrightness;
  private final int viewerId;
  private final double floatMotionY;
  private final double bounceMotion;
  private final float baseAlpha;
  private int frameX;
  private final int frameY;

  protected FuttonSteamParticle(ClientLevel level, double x, double y, double z,
                                double xSpeed, double ySpeed, double zSpeed,
                                int col, float scale, int maxAge, int brightness, int viewerId,
                                double floatMotionY, double bounceMotion) {
    // Base motion is set up from zeros, then scaled to a tenth with the requested speed added
    // below.
    super(level, x, y, z, 0.0D, 0.0D, 0.0D);
    this.f_107215_ = this.f_107215_ * 0.1D + xSpeed;
    this.f_107216_ = this.f_107216_ * 0.1D + ySpeed;
    this.f_107217_ = this.f_107217_ * 0.1D + zSpeed;

    // A colour of -1 means the default colour, so opaque white cannot be requested this way.
    int realColor = col == -1 ? DEFAULT_STEAM_COLOR : col;
    net.quavivel.client.particle.LegacyColor color = net.quavivel.client.particle.LegacyColor.fromArgb(realColor);
    this.f_107230_ = color.alpha;
    this.f_107227_ = color.red;
    this.f_107228_ = color.green;
    this.f_107229_ = color.blue;
    jitterColor();

    // A scale of zero or less is replaced by a random value from 8 to 13.
    float realScale = scale <= 0.0f ? 8.0f + level.f_46441_.m_188501_() * 5.0f : scale;
    // A random factor in [1, 2); for example, 1.5 × 0.75 × scale 8 gives a steamParticleScale of
    // 9.
    float workingFuttonBaseScale = (this.f_107223_.m_188501_() * 0.5f + 0.5f) * 2.0f;
    this.steamParticleScale = workingFuttonBaseScale * 0.75f * realScale;
    this.f_107663_ = 0.0f;
    // A non-positive maxAge becomes a random 70 to 100 ticks.
    this.f_107225_ = maxAge > 0 ? maxAge : 70 + level.f_46441_.m_188503_(31);
    this.particleBrightness = brightness;
    // Any negative viewer id is stored as -1.
    this.viewerId = viewerId >= 0 ? viewerId : -1;
    this.floatMotionY = floatMotionY;
    this.bounceMotion = bounceMotion;
    this.baseAlpha = this.f_107230_;
    this.frameX = 0;
    // All frames come from the third row (index 2) of the sheet's 0.125-sized cells.
    this.frameY = 2;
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

    // The zero check catches a zero lifetime; otherwise the age is compared first and then
    // incremented.
    if (this.f_107225_ == 0 || this.f_107224_++ >= this.f_107225_) {
      this.m_107274_();
      return;
    }

    // Integer division plays the eight frames backwards: with lifetime 80, age 40 gives 7 - 4 = 3,
    // and from age 80 on, the -1 is clamped to 0.
    this.frameX = Mth.m_14045_((7 - this.f_107224_ * 8 / this.f_107225_), 0, 7);
    this.f_107216_ += this.floatMotionY;

    this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);

    // If the move left the height unchanged, horizontal speed is raised by 1.1, a net 1.056 per
    // tick after the 0.96 damping, so the puff spreads sideways.
    if (this.f_107213_ == this.f_107210_) {
      this.f_107215_ *= 1.1D;
      this.f_107217_ *= 1.1D;
    }

    this.f_107215_ *= 0.96D;
    this.f_107216_ *= 0.96D;
    this.f_107217_ *= 0.96D;

    // The move clears this flag on any vertical hit when bounceMotion is nonzero, so this damping
    // applies mainly when bounceMotion is zero.
    if (this.f_107218_) {
      this.f_107215_ *= 0.7D;
      this.f_107217_ *= 0.7D;
    }
  }

  /**
   * Resolves collision one axis at a time, Y then X then Z, shifting the box after each axis so
   * that later axes test against the box already moved.
   */
  @Override
  public void m_6257_(double x, double y, double z) {
    double xMovement = x;
    double yMovement = y;
    double zMovement = z;

    if (this.f_107219_) {
      Vec3 yCollision = Entity.m_198894_(null, new Vec3(0.0D, y, 0.0D), this.m_107277_(), this.f_107208_, List.of());
      y = yCollision.f_82480_;
      this.m_107259_(this.m_107277_().m_82386_(0.0D, y, 0.0D));

      Vec3 xCollision = Entity.m_198894_(null, new Vec3(x, 0.0D, 0.0D), this.m_107277_(), this.f_107208_, List.of());
      x = xCollision.f_82479_;
      this.m_107259_(this.m_107277_().m_82386_(x, 0.0D, 0.0D));

      Vec3 zCollision = Entity.m_198894_(null, new Vec3(0.0D, 0.0D, z), this.m_107277_(), this.f_107208_, List.of());
      z = zCollision.f_82481_;
      this.m_107259_(this.m_107277_().m_82386_(0.0D, 0.0D, z));
    } else {
      this.m_107259_(this.m_107277_().m_82386_(x, y, z));
    }

    // Updates the particle position from the moved box.
    this.m_107275_();
    // A blocked axis has its velocity multiplied by bounceMotion: 0 stops it and 0.5 halves it.
    if (yMovement != y) {
      this.f_107216_ *= this.bounceMotion;
      // The on-ground flag is set only for a downward hit with no bounce, and cleared on any other
      // vertical hit.
      this.f_107218_ = this.bounceMotion == 0.0D && yMovement < 0.0D;
    }

    if (xMovement != x) {
      this.f_107215_ *= this.bounceMotion;
    }

    if (zMovement != z) {
      this.f_107217_ *= this.bounceMotion;
    }
  }

  @Override
  public void m_5744_(VertexConsumer buffer, Camera camera, float partialTicks) {
    // Skipped when the camera entity's id equals viewerId and the view is first-person.
    if (camera.m_90592_() != null && camera.m_90592_().m_19879_() == this.viewerId && Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
      return;
    }

    float lifeProgress = lifeProgress(partialTicks);
    // Alpha falls from full to half over the life; progress 0.5 gives 1 - 0.125 = 0.875 of the
    // base alpha.
    this.f_107230_ = this.baseAlpha * (1.0F - lifeProgress * lifeProgress * 0.5F);
    super.m_5744_(buffer, camera, partialTicks);
  }

  @Override
  public float m_5902_(float partialTicks) {
    // Size grows linearly over the first fifth of the life and then holds; with lifetime 80 it is
    // full near tick 16, for example 9 × 0.12 = 1.08.
    float growth = Mth.m_14036_(lifeProgress(partialTicks) * 5.0F, 0.0F, 1.0F);
    return this.steamParticleScale * 0.12F * growth;
  }

  private float lifeProgress(float partialTicks) {
    return this.f_107225_ <= 0 ? 1.0F : Mth.m_14036_((this.f_107224_ + partialTicks) / this.f_107225_, 0.0F, 1.0F);
  }

  @Override
  protected int m_6355_(float partialTick) {
    // The same brightness is packed into both light halves, so 240 gives 0xF000F0; zero falls back
    // to the world light.
    return this.particleBrightness != 0 ? this.particleBrightness << 16 | this.particleBrightness : super.m_6355_(partialTick);
  }

  @Override
  protected float m_5970_() {
    return this.frameX * CELL;
  }

  @Override
  protected float m_5952_() {
    // Each edge ends CELL_UV_SIZE past its start, just short of the next cell.
    return m_5970_() + CELL_UV_SIZE;
  }

  @Override
  protected float m_5951_() {
    return frameY * CELL;
  }

  @Override
  protected float m_5950_() {
    return m_5951_() + CELL_UV_SIZE;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return FUTTON_STEAM_RENDER_TYPE;
  }

  /**
   * Argument order: 0 colour, 1 scale in tenths (default 8), 2 lifetime (0 means random), 3
   * brightness, 4 viewer id, 5 upward drift in thousandths (default 0.002), 6 bounce in hundredths
   * (default 0). For example, 85 at index 1 gives scale 8.5.
   */
  public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, xSpeed, ySpeed, zSpeed, spriteSet, params) -> {
    double bounceMotion = net.quavivel.client.particle.LegacyParticleArgs.hundredths(params, 6, 0.0f);
    double floatMotionY = net.quavivel.client.particle.LegacyParticleArgs.thousandths(params, 5, 0.002D);
    int viewerId = net.quavivel.client.particle.LegacyParticleArgs.intArg(params, 4, -1);
    int brightness = net.quavivel.client.particle.LegacyParticleArgs.intArg(params, 3, 0);
    int maxAge = net.quavivel.client.particle.LegacyParticleArgs.intArg(params, 2, 0);
    float scale = net.quavivel.client.particle.LegacyParticleArgs.tenths(params, 1, 8.0f);
    int col = net.quavivel.client.particle.LegacyParticleArgs.intArg(params, 0, DEFAULT_STEAM_COLOR);
    return new FuttonSteamParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, col, scale, maxAge, brightness, viewerId, floatMotionY, bounceMotion);
  };
}
