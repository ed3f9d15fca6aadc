package net.quavivel.client.particle;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The older quavivel particle kinds that share one behaviour base: a tinted quad that takes its
 * frame from the given sprite set, or, without one, from a cell of the shared 8x8 particle sheet
 * (or from a whole dedicated texture). Each kind reads its int arguments by index through
 * {@link LegacyParticleArgs}; missing arguments take the defaults its factory lists. Colours are
 * 0xAARRGGBB, scales are in tenths, a lifetime of 0 picks a random one, and a packed light of 0
 * uses the world light.
 */
@OnlyIn(Dist.CLIENT)
public final class LegacyParticles {
    /**
     * The sheet is 8 cells across and 8 down.
     */
    private static final float CELL = 1.0F / 8.0F;
    /** Slightly under a cell so neighbouring frames do not bleed in. */
    private static final float CELL_UV_SIZE = 0.124875F;

    private LegacyParticles() {
    }

    /** Random lifetime between 8 and 40 ticks times the factor, as the other legacy particles do. */
    private static int randomLifetime(float factor, RandomSource random) {
        // The divisor runs from 0.2 to 1.0, giving 8/1.0 = 8 up to 8/0.2 = 40. A factor of 4 gives
        // 32 to 160. The floor of 1 keeps a tiny factor from yielding 0, which would remove the
        // particle at once.
        return Math.max(1, (int) (8 / (random.m_188500_() * 0.8 + 0.2) * factor));
    }

    /**
     * Shared base. Alpha and size follow {@link #alphaCurve} and {@link #sizeCurve} of the life
     * progress; the sheet frame is picked by {@link #frameX()} on row {@link #frameY}.
     */
    public abstract static class Base extends TextureSheetParticle {
        protected final SpriteSet sprites;
        protected final float baseAlpha;
        protected final float baseScale;
        private final int particleBrightness;
        protected final int frameY;
        /** When true the quad shows its whole texture rather than a sheet cell. */
        protected boolean wholeTexture;

        protected Base(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime, int brightness, int frameY) {
            // Motion is passed as zero here and the given velocity is assigned just after, so it
            // is used as given.
            super(level, x, y, z, 0.0D, 0.0D, 0.0D);
            this.sprites = sprites;
            this.f_107215_ = vx;
            this.f_107216_ = vy;
            this.f_107217_ = vz;
            LegacyColor c = LegacyColor.fromArgb(color);
            this.f_107230_ = c.alpha;
            this.f_107227_ = c.red;
            this.f_107228_ = c.green;
            this.f_107229_ = c.blue;
            // One factor for all three channels keeps the hue and changes only brightness. Alpha
            // is not jittered.
            float jitter = LegacyColor.jitter(this.f_107223_);
            this.f_107227_ = LegacyColor.jittered(this.f_107227_, jitter);
            this.f_107228_ = LegacyColor.jittered(this.f_107228_, jitter);
            this.f_107229_ = LegacyColor.jittered(this.f_107229_, jitter);
            // Kept before the alpha field is overwritten each frame by the fade, so fades do not
            // compound.
            this.baseAlpha = this.f_107230_;
            // The superclass's random quad size is kept as a 0.1..0.2 variation scaled by scale.
            this.baseScale = this.f_107663_ * scale;
            this.f_107663_ = 0.0F;
            // A lifetime of 0 or less picks a random 8 to 40 ticks.
            this.f_107225_ = lifetime > 0 ? lifetime : randomLifetime(1.0F, this.f_107223_);
            this.particleBrightness = brightness;
            this.frameY = frameY;
            // Without a sprite set, no sprite is picked, and the UV methods below fall back to
            // sheet cells or the whole texture.
            if (sprites != null) {
                this.m_108339_(sprites);
            }
        }

        @Override
        public void m_5989_() {
            // The last position is copied before moving so that frames interpolate between this
            // tick and the last.
            this.f_107209_ = this.f_107212_;
            this.f_107210_ = this.f_107213_;
            this.f_107211_ = this.f_107214_;
            // The increment comes after the compare. With lifetime 20 the particle moves on 20
            // ticks and is removed on the 21st.
            if (this.f_107224_++ >= this.f_107225_) {
                this.m_107274_();
                return;
            }
            if (this.sprites != null) {
                // The sprite is picked again each tick so a sprite set's frames follow the age.
                this.m_108339_(this.sprites);
            }
            this.move();
        }

        /** One tick of motion; the default drifts and slows by 4% per tick. */
        protected void move() {
            // f_107226_ scales a 0.04 per tick pull; a negative value, as BurningAsh uses, makes
            // it rise.
            this.f_107216_ -= 0.04D * this.f_107226_;
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            this.f_107215_ *= 0.96D;
            this.f_107216_ *= 0.96D;
            this.f_107217_ *= 0.96D;
            // On the ground, horizontal speed keeps only 0.96 times 0.7 = 0.672 per tick.
            if (this.f_107218_) {
                this.f_107215_ *= 0.7D;
                this.f_107217_ *= 0.7D;
            }
        }

        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            // Recomputed from baseAlpha every frame rather than scaled in place.
            this.f_107230_ = this.baseAlpha * alphaCurve(lifeProgress(partialTick));
            super.m_5744_(buffer, camera, partialTick);
        }

        @Override
        public float m_5902_(float partialTick) {
            return this.baseScale * sizeCurve(lifeProgress(partialTick));
        }

        /** Fades out over the last third of the life. */
        protected float alphaCurve(float t) {
            // Full until t = 0.667, then linear: 0.6 at t = 0.8 and 0 at t = 1.
            return t < 0.667F ? 1.0F : Mth.m_14036_((1.0F - t) * 3.0F, 0.0F, 1.0F);
        }

        protected float sizeCurve(float t) {
            return 1.0F;
        }

        /** Steps backwards through the row's 8 frames over the lifetime, like the vanilla puff. */
        protected int frameX() {
            // Integer maths. With lifetime 20, age 0 gives frame 7, age 10 gives 3, and age 19
            // gives 0 (19 * 8 / 20 = 7). A lifetime of 0 or less returns frame 0 instead of
            // dividing by zero.
            return this.f_107225_ <= 0 ? 0 : Mth.m_14045_(7 - this.f_107224_ * 8 / this.f_107225_, 0, 7);
        }

        protected float lifeProgress(float partialTick) {
            // Clamped so interpolation past the last tick never exceeds 1. A lifetime of 0 or less
            // counts as finished.
            return this.f_107225_ <= 0 ? 1.0F : Mth.m_14036_((this.f_107224_ + partialTick) / this.f_107225_, 0.0F, 1.0F);
        }

        @Override
        protected int m_6355_(float partialTick) {
            // The same level fills both halves: 0xF0 packs to 0xF000F0, full block and sky light.
            if (this.particleBrightness != 0)
                return this.particleBrightness << 16 | this.particleBrightness;
            return super.m_6355_(partialTick);
        }

        @Override
        protected float m_5970_() {
            // Once a sprite is set, its UVs win over both sheet cells and wholeTexture.
            if (this.f_108321_ != null) return super.m_5970_();
            // For example, frame 3 on row 2 spans u 0.375 to 0.499875 and v 0.25 to 0.374875.
            return this.wholeTexture ? 0.0F : frameX() * CELL;
        }

        @Override
        protected float m_5952_() {
            if (this.f_108321_ != null) return super.m_5952_();
            return this.wholeTexture ? 1.0F : frameX() * CELL + CELL_UV_SIZE;
        }

        @Override
        protected float m_5951_() {
            if (this.f_108321_ != null) return super.m_5951_();
            return this.wholeTexture ? 0.0F : this.frameY * CELL;
        }

        @Override
        protected float m_5950_() {
            if (this.f_108321_ != null) return super.m_5950_();
            return this.wholeTexture ? 1.0F : this.frameY * CELL + CELL_UV_SIZE;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return NarutoParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
        }
    }

    /**
     * A mote hanging in the air: no gravity, slow drift, fades in and out.
     * Params: [0] colour (-1), [1] scale (1.0), [2] lifetime (0 = random), [3] light (0).
     */
    public static class Suspended extends Base {
        protected Suspended(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime, int brightness) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime, brightness, 0);
            this.f_107219_ = false;
        }

        @Override
        protected float alphaCurve(float t) {
            // sin(pi t) is 0 at birth and at death and 1 at mid-life.
            return Mth.m_14031_(t * (float) Math.PI);
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new Suspended(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0),
                        LegacyParticleArgs.intArg(params, 3, 0));
    }

    /**
     * Dust that sinks slowly and turns as it falls.
     * Params: [0] colour (-1), [1] light (0), [2] scale (1.0).
     */
    public static class FallingDust extends Base {
        private final float spin;

        protected FallingDust(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, int brightness, float scale) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, 0, brightness, 0);
            // Replaces the lifetime passed above with 32 to 160 ticks, whatever the caller gave.
            this.f_107225_ = randomLifetime(4.0F, this.f_107223_);
            this.f_107226_ = 0.25F;
            this.spin = (this.f_107223_.m_188501_() - 0.5F) * 0.2F;
        }

        @Override
        protected void move() {
            // The previous angle is copied first so the turn interpolates between frames.
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.spin;
            super.move();
            if (this.f_107218_) {
                // Both angles are zeroed together so the dust lies still without a one-frame snap.
                this.f_107204_ = this.f_107231_ = 0.0F;
            }
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new FallingDust(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.intArg(params, 1, 0),
                        LegacyParticleArgs.tenths(params, 2, 1.0F));
    }

    /**
     * The image of an entity flashing up in front of the viewer, as the elder guardian's does.
     * Holds the entity it shows; it ends early when that entity is gone.
     * Params: [0] entity id, [1] scale in tenths (0 = 1.0), [2] lifetime (30).
     */
    public static class MobAppearance extends Particle {
        private final int entityId;
        private final float scale;
        private Entity shown;

        protected MobAppearance(ClientLevel level, double x, double y, double z, int entityId, float scale, int lifetime) {
            super(level, x, y, z);
            this.entityId = entityId;
            // Scale 0, the factory default, means 1.0.
            this.scale = scale > 0.0F ? scale : 1.0F;
            this.f_107225_ = lifetime > 0 ? lifetime : 30;
            this.f_107226_ = 0.0F;
            this.f_107219_ = false;
            // May be null if the entity is not known yet; each tick retries the lookup.
            this.shown = level.m_6815_(entityId);
        }

        @Override
        public void m_5989_() {
            // The entity is looked up again by id while it is missing or removed, so a fresh one
            // under the same id is picked up.
            if (this.shown == null || this.shown.m_213877_()) {
                this.shown = this.f_107208_.m_6815_(this.entityId);
            }
            // With no entity the particle ends at once. The age only counts while one is shown.
            if (this.shown == null || this.f_107224_++ >= this.f_107225_) {
                this.m_107274_();
            }
        }

        /** The entity shown, or null once it is gone. */
        public Entity shownEntity() {
            return this.shown;
        }

        public float scale() {
            return this.scale;
        }

        /** Draws the entity at its scale in front of the camera, swinging in as the guardian's face does. */
        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            if (this.shown == null) {
                return;
            }
            // t runs from 0 to 1, so the swing goes from -60 degrees at birth to 90 at the end.
            float t = (this.f_107224_ + partialTick) / this.f_107225_;
            // A fresh stack: the particle's world position plays no part, only the camera rotation
            // and the offsets below.
            PoseStack pose = new PoseStack();
            pose.m_252781_(camera.m_253121_());
            pose.m_252781_(Axis.f_252529_.m_252977_(150.0F * t - 60.0F));
            // Shifted down by the m_20192_ value times the scale and 1.5 ahead, before scaling, so
            // the offset and the size grow together.
            pose.m_252880_(0.0F, -this.shown.m_20192_() * this.scale, 1.5F);
            pose.m_85841_(this.scale, this.scale, this.scale);
            MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
            // 0xF000F0 is full block and sky light, so the image is never darkened by the world.
            Minecraft.m_91087_().m_91290_().m_114384_(this.shown, 0.0D, 0.0D, 0.0D, 0.0F, partialTick, pose, buffers, 0xF000F0);
            buffers.m_109911_();
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107433_;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new MobAppearance(level, x, y, z,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 0.0F),
                        LegacyParticleArgs.intArg(params, 2, 30));
    }

    /**
     * An ember that rises, glows at full light while young and darkens to ash.
     * Params: [0] colour (0xFF383838), [1] scale (1.0), [2] lifetime (0 = random).
     */
    public static class BurningAsh extends Base {
        protected BurningAsh(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime, 0, 0);
            // A negative factor makes the ember rise, gaining 0.004 per tick before drag.
            this.f_107226_ = -0.1F;
        }

        @Override
        protected int m_6355_(float partialTick) {
            // Block light fades from 15 to 0 over the life; sky light stays the world's.
            int world = super.m_6355_(partialTick);
            // The world's block level is bits 4 to 7. The larger of it and the ember's glow wins;
            // at half life the glow is 7 (7.5 truncated).
            int block = Math.max((world & 0xFFFF) >> 4, (int) ((1.0F - lifeProgress(partialTick)) * 15.0F));
            // The sky half stays as the world gave it.
            return world & 0xFFFF0000 | block << 4;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new BurningAsh(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0xFF383838),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0));
    }

    /**
     * An orb that steers towards an entity and ends when it reaches it or the entity is gone; with
     * no such entity it keeps its given motion.
     * Params: [0] target entity id (0), [1] scale (1.0), [2] colour (-1), [3] lifetime (40).
     */
    public static class HomingOrb extends Base {
        private final int targetId;

        protected HomingOrb(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int targetId, float scale, int color, int lifetime) {
            // Always at full light, on row 3 of the sheet.
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime, 0xF0, 3);
            this.targetId = targetId;
            this.f_107219_ = false;
        }

        @Override
        protected void move() {
            Entity target = this.f_107208_.m_6815_(this.targetId);
            if (target != null && !target.m_213877_()) {
                double dx = target.m_20185_() - this.f_107212_;
                // Aims at half the target's height rather than its feet.
                double dy = target.m_20186_() + target.m_20206_() * 0.5D - this.f_107213_;
                double dz = target.m_20189_() - this.f_107214_;
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Within half a block counts as reached.
                if (distance < 0.5D) {
                    this.m_107274_();
                    return;
                }
                // Steers a fifth of the way towards a 0.4 blocks/tick approach each tick.
                double speed = 0.4D / distance;
                // At distance 4 the wanted velocity is 0.4 along the line, and each tick closes
                // 20% of the gap to it.
                this.f_107215_ += (dx * speed - this.f_107215_) * 0.2D;
                this.f_107216_ += (dy * speed - this.f_107216_) * 0.2D;
                this.f_107217_ += (dz * speed - this.f_107217_) * 0.2D;
            }
            // No drag or gravity here, unlike the base motion.
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new HomingOrb(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, -1),
                        LegacyParticleArgs.intArg(params, 3, 40));
    }

    /**
     * A shell that grows from nothing to its full scale and fades while it grows.
     * Params: [0] colour (-1), [1] final scale (1.0), [2] lifetime (20).
     */
    public static class ExpandingSphere extends Base {
        protected ExpandingSphere(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            // Scale is multiplied by 10 before it meets the superclass's 0.1 to 0.2 size, so a
            // scale of 1.0 gives a final size of 1 to 2.
            super(level, x, y, z, vx, vy, vz, sprites, color, scale * 10.0F, lifetime, 0xF0, 0);
            this.wholeTexture = true;
            this.f_107219_ = false;
        }

        @Override
        protected float sizeCurve(float t) {
            // Zero size at birth, growing linearly to full at the end.
            return t;
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F - t;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return NarutoParticleRenderType.WHITE_TEXTURE;
        }

        @Override
        public boolean shouldCull() {
            return false;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new ExpandingSphere(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 20));
    }

    /**
     * Several shells expanding together from one point, each a step behind the last.
     * Params: [0] colour (-1), [1] final scale (1.0), [2] lifetime (20), [3] shells (3).
     */
    public static class ExpandingConcentricSpheres extends ExpandingSphere {
        private final int shells;
        private int drawnShell;

        protected ExpandingConcentricSpheres(ClientLevel level, double x, double y, double z, double vx, double vy,
                double vz, SpriteSet sprites, int color, float scale, int lifetime, int shells) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime);
            // A shell count of 0 or less counts as 1.
            this.shells = Math.max(1, shells);
        }

        /** Size of shell {@code index} (0 = outermost), each trailing by 1/shells of the life. */
        public float shellSize(int index, float partialTick) {
            // With 3 shells, shell 1 starts at t = 1/3 and shell 2 at 2/3. At t = 0.5 the sizes
            // are 0.5, 0.167 and 0 of baseScale. All shells share one alpha.
            float t = lifeProgress(partialTick) - (float) index / this.shells;
            return t <= 0.0F ? 0.0F : this.baseScale * t;
        }

        public int shells() {
            return this.shells;
        }

        /** Draws each shell that has started, outermost first, at its own size. */
        @Override
        public void m_5744_(VertexConsumer buffer, Camera camera, float partialTick) {
            // m_5902_ reads drawnShell while the superclass draws, so the field must hold the
            // shell being drawn. Shells not yet started are skipped.
            for (this.drawnShell = 0; this.drawnShell < this.shells; ++this.drawnShell) {
                if (this.shellSize(this.drawnShell, partialTick) > 0.0F) {
                    super.m_5744_(buffer, camera, partialTick);
                }
            }
        }

        /**
         * Outside the draw loop drawnShell equals shells, which gives t at or below 0 and so a
         * size of 0.
         */
        @Override
        public float m_5902_(float partialTick) {
            return this.shellSize(this.drawnShell, partialTick);
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new ExpandingConcentricSpheres(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 20),
                        LegacyParticleArgs.intArg(params, 3, 3));
    }

    /**
     * A mote that spirals inwards onto its spawn point while rising by its vertical speed.
     * Params: [0] extra turns (0, so one turn), [1] colour (-1), [2] scale (1.0), [3] lifetime (40).
     */
    public static class PortalSpiral extends Base {
        private final double centerX;
        private final double centerZ;
        private final double radius;
        private final float startAngle;
        private final float turns;

        protected PortalSpiral(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int extraTurns, int color, float scale, int lifetime) {
            // Horizontal motion is passed as zero because place sets x and z directly each tick.
            super(level, x, y, z, 0.0D, vy, 0.0D, sprites, color, scale, lifetime, 0xF0, 0);
            this.centerX = x;
            this.centerZ = z;
            // The horizontal speed sets the starting radius; with none the spiral starts at the scale.
            double horizontal = Math.sqrt(vx * vx + vz * vz);
            // For example, a horizontal speed of 0.1 starts the spiral 1 block out.
            this.radius = horizontal > 0.0D ? horizontal * 10.0D : scale;
            this.startAngle = this.f_107223_.m_188501_() * (float) (Math.PI * 2.0D);
            // Negative extra turns count as none.
            this.turns = 1 + Math.max(0, extraTurns);
            this.f_107219_ = false;
            // Placed on the rim at once so the first tick starts from the circle, not the centre.
            place(0.0F);
        }

        private void place(float t) {
            float angle = this.startAngle + t * this.turns * (float) (Math.PI * 2.0D);
            // The radius shrinks linearly and reaches 0 at the end of life.
            double r = this.radius * (1.0F - t);
            this.f_107212_ = this.centerX + Mth.m_14089_(angle) * r;
            this.f_107214_ = this.centerZ + Mth.m_14031_(angle) * r;
        }

        @Override
        protected void move() {
            // Position is set, not moved, so collisions play no part. Partial tick 0 keeps
            // placement on tick positions.
            place(lifeProgress(0.0F));
            // Vertical speed is added without drag, so it rises at a steady rate.
            this.f_107213_ += this.f_107216_;
        }

        @Override
        protected float sizeCurve(float t) {
            // Half size by the end.
            return 1.0F - t * 0.5F;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new PortalSpiral(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0),
                        LegacyParticleArgs.intArg(params, 1, -1),
                        LegacyParticleArgs.tenths(params, 2, 1.0F),
                        LegacyParticleArgs.intArg(params, 3, 40));
    }

    /**
     * A sealing formula lying flat where it was spawned; fades in over 10 ticks and out over the last
     * 20, turning by the given degrees per tick.
     * Params: [0] lifetime (200), [1] spin in degrees per tick (0), [2] scale (6.0).
     */
    public static class SealFormula extends Base {
        private final float spin;

        protected SealFormula(ClientLevel level, double x, double y, double z, SpriteSet sprites, int lifetime,
                int spinDegrees, float scale) {
            // White at scale 1 goes to the base; the drawn size comes from sealScale instead.
            super(level, x, y, z, 0.0D, 0.0D, 0.0D, sprites, -1, 1.0F, lifetime > 0 ? lifetime : 200, 0xF0, 0);
            this.wholeTexture = true;
            this.f_107219_ = false;
            this.spin = spinDegrees * Mth.f_14135_;
            this.f_107663_ = 0.0F;
            this.sealScale = scale;
        }

        private final float sealScale;

        @Override
        protected void move() {
            this.f_107204_ = this.f_107231_;
            this.f_107231_ += this.spin;
        }

        @Override
        public float m_5902_(float partialTick) {
            // The default of 6.0 draws at 3.0.
            return this.sealScale * 0.5F;
        }

        @Override
        protected float alphaCurve(float t) {
            // With lifetime 200: age 5 gives 0.5, age 100 gives 1 and age 190 gives 0.5.
            float age = t * this.f_107225_;
            return Mth.m_14036_(Math.min(age / 10.0F, (this.f_107225_ - age) / 20.0F), 0.0F, 1.0F);
        }

        @Override
        public ParticleRenderType m_7556_() {
            return NarutoParticleRenderType.SEAL_TEXTURE;
        }

        @Override
        public boolean shouldCull() {
            return false;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new SealFormula(level, x, y, z, sprites,
                        LegacyParticleArgs.intArg(params, 0, 200),
                        LegacyParticleArgs.intArg(params, 1, 0),
                        LegacyParticleArgs.tenths(params, 2, 6.0F));
    }

    /**
     * A falling droplet that is gone soon after it lands; the spits differ only in their default
     * colour. Params: [0] colour, [1] scale (1.0), [2] lifetime (0 = random).
     */
    public static class Spit extends Base {
        protected Spit(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime, 0, 0);
            // Falls with 0.6 of the base pull.
            this.f_107226_ = 0.6F;
        }

        @Override
        protected void move() {
            super.move();
            // Landed drops last at most 5 more ticks.
            if (this.f_107218_ && this.f_107225_ - this.f_107224_ > 5) {
                // Only shortens, never lengthens, the life.
                this.f_107225_ = this.f_107224_ + 5;
            }
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new Spit(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0xFFE8E8E8),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0));
    }

    /** Acid: a yellow-green spit that stays lit. */
    public static class AcidSpit extends Spit {
        protected AcidSpit(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime);
        }

        @Override
        protected int m_6355_(float partialTick) {
            // Fixed full light regardless of the world.
            return 0xF000F0;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new AcidSpit(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0xFFA8D02A),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0));
    }

    /** Clay: a pale grey-blue spit. */
    public static class ClaySpit extends Spit {
        protected ClaySpit(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime);
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new ClaySpit(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0xFFA4A8B8),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0));
    }

    /**
     * Sand grains: heavy, with ground friction.
     * Params: [0] colour (0xFFDBD3A0), [1] scale (1.0), [2] lifetime (0 = random).
     */
    public static class Sand extends Base {
        protected Sand(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, lifetime, 0, 0);
            this.f_107226_ = 0.5F;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new Sand(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, 0xFFDBD3A0),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 0));
    }

    /**
     * A turning swirl carried by its motion; grows a little as it fades.
     * Params: [0] colour (-1), [1] scale (1.0), [2] lifetime (20).
     */
    public static class Whirlpool extends Base {
        protected Whirlpool(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime) {
            // Scale is multiplied by 10, as in ExpandingSphere.
            super(level, x, y, z, vx, vy, vz, sprites, color, scale * 10.0F, lifetime, 0, 0);
            this.wholeTexture = true;
            this.f_107219_ = false;
        }

        @Override
        protected void move() {
            this.f_107204_ = this.f_107231_;
            // 0.3 radians, about 17 degrees, per tick.
            this.f_107231_ += 0.3F;
            super.move();
        }

        @Override
        protected float sizeCurve(float t) {
            // Ends at 1.5 times its size.
            return 1.0F + t * 0.5F;
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F - t;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return NarutoParticleRenderType.SWIRL_TEXTURE;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new Whirlpool(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 20));
    }

    /**
     * A ring of pressure that widens from its starting size as it fades, carried by its motion.
     * Params: [0] colour (-1), [1] starting scale (1.0), [2] lifetime (10), [3] light (0).
     */
    public static class SonicBoom extends Base {
        protected SonicBoom(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int color, float scale, int lifetime, int brightness) {
            super(level, x, y, z, vx, vy, vz, sprites, color, 1.0F, lifetime, brightness, 0);
            this.wholeTexture = true;
            this.f_107219_ = false;
            this.startScale = scale;
        }

        private final float startScale;

        @Override
        protected void move() {
            // No drag or gravity, so it keeps its speed.
            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
        }

        @Override
        public float m_5902_(float partialTick) {
            // Doubles its size plus one block over the life.
            float t = lifeProgress(partialTick);
            // With a start of 1, size is 0.5 at t = 0 and 1.5 at t = 1.
            return (this.startScale + t * (this.startScale + 1.0F)) * 0.5F;
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F - t;
        }

        @Override
        public ParticleRenderType m_7556_() {
            return NarutoParticleRenderType.SONIC_BOOM_TEXTURE;
        }

        public static final NarutoParticleClient.Factory FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
                new SonicBoom(level, x, y, z, vx, vy, vz, sprites,
                        LegacyParticleArgs.intArg(params, 0, -1),
                        LegacyParticleArgs.tenths(params, 1, 1.0F),
                        LegacyParticleArgs.intArg(params, 2, 10),
                        LegacyParticleArgs.intArg(params, 3, 0));
    }

    /**
     * Dust of a given block, falling like terrain fragments; it shows the block's particle sprite.
     * Params: [0] block state id (0 = air), [1] lifetime (0 = random).
     */
    public static class BlockDust extends Base {
        private final BlockState state;

        protected BlockDust(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, int stateId, int lifetime) {
            // Terrain fragments are drawn at 60% grey, as the vanilla ones are; the block's sprite
            // stands in for the sprite set.
            super(level, x, y, z, vx, vy, vz, null, 0xFF999999, 1.0F, lifetime, 0, 0);
            // The null sprite set above means the block sprite set below is the only image source.
            this.state = Block.m_49803_(stateId);
            this.f_107226_ = 1.0F;
            // Setting a sprite makes the UV methods defer to it, not the sheet.
            this.m_108337_(Minecraft.m_91087_().m_91289_().m_110907_().m_110882_(this.state));
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107429_;
        }

        public BlockState blockState() {
            return this.state;
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F;
        }
    }

    public static final NarutoParticleClient.Factory BLOCK_DUST_FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
            new BlockDust(level, x, y, z, vx, vy, vz, sprites,
                    LegacyParticleArgs.intArg(params, 0, 0),
                    LegacyParticleArgs.intArg(params, 1, 0));

    /**
     * A water drop thrown up that falls and is gone when it lands.
     * Params: [0] scale (1.0), [1] colour (-1).
     */
    public static class WaterSplash extends Base {
        protected WaterSplash(ClientLevel level, double x, double y, double z, double vx, double vy, double vz,
                SpriteSet sprites, float scale, int color) {
            // Row 1 of the sheet with a random lifetime.
            super(level, x, y, z, vx, vy, vz, sprites, color, scale, 0, 0, 1);
            this.f_107226_ = 1.0F;
        }

        @Override
        protected void move() {
            super.move();
            if (this.f_107218_) {
                // Removed on the first tick it lands.
                this.m_107274_();
            }
        }

        @Override
        protected float alphaCurve(float t) {
            return 1.0F;
        }
    }

    public static final NarutoParticleClient.Factory WATER_SPLASH_FACTORY = (level, x, y, z, vx, vy, vz, sprites, params) ->
            new WaterSplash(level, x, y, z, vx, vy, vz, sprites,
                    LegacyParticleArgs.tenths(params, 0, 1.0F),
                    LegacyParticleArgs.intArg(params, 1, -1));
}
