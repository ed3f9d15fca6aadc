/*
 * Common base for the package's geometry renderers: it holds the particle store, reusable scratch
 * objects and per-frame state, and supplies the vertex writer plus math and color helpers.
 * beginGeometryFrame must run before a frame's geometry, so that vertex knows which attribute
 * order to use and renderedVertices counts from zero. Every vertex passes through vertex, which
 * applies the static near-fade to alpha. Colors are packed ARGB ints, and the collision and
 * fire-cloud helpers turn distances and tick ages into lengths or 0..1 weights.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;
import net.quavivel.client.vfx.geometry.NydoVfxVolumePoint;

/** Shared utilities required by every package-private geometry renderer. */
abstract class NydoVfxGeometryBase {
    protected static final double EPSILON = 0.00000001d;
    protected static final int FULL_BRIGHT = 0x00F000F0;

    protected final NydoVfxParticleStore particles;
    /**
     * Scratch objects for subclasses to reuse instead of allocating per call; their contents last
     * only until the next write.
     */
    protected final NydoVfxBasis basisScratch = new NydoVfxBasis();
    protected final NydoVfxUv uvScratch = new NydoVfxUv();
    protected final NydoVfxVolumePoint volumePoint0 = new NydoVfxVolumePoint();
    protected final NydoVfxVolumePoint volumePoint1 = new NydoVfxVolumePoint();
    protected final NydoVfxVolumePoint volumePoint2 = new NydoVfxVolumePoint();
    protected final NydoVfxVolumePoint volumePoint3 = new NydoVfxVolumePoint();

    /** Level of the geometry frame currently being built. */
    protected ClientLevel currentLevel;

    protected NydoVfxGeometryBase(NydoVfxParticleStore particles) {
        this.particles = particles;
    }

    /**
     * Resets renderedVertices, stores the level and selects the attribute order that vertex uses.
     */
    final void beginGeometryFrame(ClientLevel level, boolean particleVertexFormat) {
        currentLevel = level;
        renderedVertices = 0;
        this.particleVertexFormat = particleVertexFormat;
    }

    /**
     * Only WORLD collision mode limits the length; forward is the particle's distance from the
     * effect origin along the effect's forward direction, and the padding grows with the effect
     * scale.
     */
    protected final double collisionLimitedLength(int slot, double desiredLength) {
        NydoVfxDefinition.Emitter emitter = particles.emitter[slot];
        if (emitter.collisionMode != NydoVfxDefinition.CollisionMode.WORLD) {
            return desiredLength;
        }
        NydoVfxEffectInstance effect = particles.owner[slot];
        double forward = (particles.x[slot] - effect.originX) * effect.forwardX
                + (particles.y[slot] - effect.originY) * effect.forwardY
                + (particles.z[slot] - effect.originZ) * effect.forwardZ;
        return collisionLimitedLength(desiredLength, forward, effect.collisionDistance,
                emitter.collisionPadding * effect.scale);
    }

    /**
     * Returns the length left before the collision point, never negative and never above
     * desiredLength: desired 5, forward 2, collision 6 and padding 0.5 give 6 − 0.5 − 2 = 3.5. An
     * infinite or NaN collision distance returns desiredLength, and negative padding counts as
     * zero.
     */
    static double collisionLimitedLength(double desiredLength, double forwardDistance,
                                         double collisionDistance, double cumulativePadding) {
        if (!Double.isFinite(collisionDistance)) {
            return desiredLength;
        }
        return Math.min(desiredLength,
                Math.max(0.0d, collisionDistance - Math.max(0.0d, cumulativePadding) - forwardDistance));
    }

    static double impactAnchorDistance(double authoredDistance, double geometryLength,
                                       double collisionDistance, double cumulativePadding) {
        return NydoVfxRuntimeSupport.impactAnchorDistance(
                authoredDistance, geometryLength, collisionDistance, cumulativePadding);
    }

    /**
     * Radius is held within 0..1; up to 0.8 a smoothstep raised to 0.72 climbs from 0.025 to 1,
     * then a quarter circle drops to 0 at the rim, so at 0.9 the cap is 0.5 and the profile √0.75
     * ≈ 0.87.
     */
    static double fireCloudProfile(double normalizedRadius) {
        double radius = Mth.m_14008_(normalizedRadius, 0.0d, 1.0d);
        if (radius <= 0.80d) {
            double fill = radius / 0.80d;
            double smooth = fill * fill * (3.0d - 2.0d * fill);
            return 0.025d + Math.pow(smooth, 0.72d) * 0.975d;
        }
        double cap = (radius - 0.80d) / 0.20d;
        return Math.sqrt(Math.max(0.0d, 1.0d - cap * cap));
    }

    /**
     * Smoothstep over the first 5.5 ticks: 2.75 ticks give 0.5, and 5.5 onward give 1.
     */
    static double fireCloudDeployment(double ageTicks) {
        double linear = Mth.m_14008_(ageTicks / 5.5d, 0.0d, 1.0d);
        return linear * linear * (3.0d - 2.0d * linear);
    }

    /**
     * Non-continuous effects always get 1; continuous ones ease to 0 over their last 10 ticks,
     * giving 0.5 with 5 ticks left and 0 once age reaches the lifetime.
     */
    static double fireCloudRelease(double ageTicks, double lifetimeTicks,
                                   boolean continuousRuntime) {
        if (!continuousRuntime) {
            return 1.0d;
        }
        double remaining = Mth.m_14008_((lifetimeTicks - ageTicks) / 10.0d, 0.0d, 1.0d);
        return remaining * remaining * (3.0d - 2.0d * remaining);
    }

    protected final void vertex(BufferBuilder buffer, double x, double y, double z,
                                float u, float v, int argb, int fullBright) {
        int vertexAlpha = argb >>> 24 & 0xFF;
        // With a positive nearFadeRadius, alpha falls with the square of the distance from the
        // coordinate origin over that radius, so at half the radius it is a quarter; zero or less
        // turns the fade off. Only the written alpha changes, not rgb.
        if (nearFadeRadius > 0.0f) {
            double distance = Math.sqrt(x * x + y * y + z * z);
            float fade = (float) Mth.m_14008_(distance / nearFadeRadius, 0.0d, 1.0d);
            vertexAlpha = (int) (vertexAlpha * fade * fade);
        }
        // The particle vertex format takes UV before color; the other path
        // submits color before UV.
        if (particleVertexFormat) {
            buffer.m_5483_(x, y, z).m_7421_(u, v)
                    .m_6122_(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, vertexAlpha)
                    .m_85969_(fullBright).m_5752_();
        } else {
            buffer.m_5483_(x, y, z)
                    .m_6122_(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, vertexAlpha)
                    .m_7421_(u, v).m_85969_(fullBright).m_5752_();
        }
    }

    /**
     * frameCount, atlasColumns and atlasRows must be positive. ageRatio 1 is held to the last
     * frame; with 16 frames in 4 columns, 0.5 gives frame 8, column 0, row 2. Each edge is pulled
     * inward by 0.35/columns/256 (or rows), keeping the UVs just inside the cell.
     */
    protected static void atlasUv(NydoVfxDefinition.Emitter emitter, float ageRatio,
                                  NydoVfxUv out) {
        int frame = Math.min(emitter.frameCount - 1, (int) (ageRatio * emitter.frameCount));
        int column = frame % emitter.atlasColumns;
        int row = frame / emitter.atlasColumns;
        float texelX = 0.35f / emitter.atlasColumns / 256.0f;
        float texelY = 0.35f / emitter.atlasRows / 256.0f;
        out.u0 = column / (float) emitter.atlasColumns + texelX;
        out.u1 = (column + 1) / (float) emitter.atlasColumns - texelX;
        out.v0 = row / (float) emitter.atlasRows + texelY;
        out.v1 = (row + 1) / (float) emitter.atlasRows - texelY;
    }

    /**
     * Blends each channel linearly, with alpha also multiplied by alpha and clamped to 0..255. A
     * tint of 0 means untinted; otherwise rgb is multiplied by the tint's rgb over 255, so 200
     * with tint red 128 gives 100, and the tint's alpha is ignored.
     */
    protected static int interpolateColor(int from, int to, float ratio, int tint, float alpha) {
        int a = Mth.m_14045_((int) (Mth.m_14179_(ratio, from >>> 24, to >>> 24) * alpha), 0, 255);
        int r = Mth.m_14045_((int) Mth.m_14179_(ratio, from >> 16 & 0xFF, to >> 16 & 0xFF), 0, 255);
        int g = Mth.m_14045_((int) Mth.m_14179_(ratio, from >> 8 & 0xFF, to >> 8 & 0xFF), 0, 255);
        int b = Mth.m_14045_((int) Mth.m_14179_(ratio, from & 0xFF, to & 0xFF), 0, 255);
        if (tint != 0) {
            r = r * (tint >> 16 & 0xFF) / 255;
            g = g * (tint >> 8 & 0xFF) / 255;
            b = b * (tint & 0xFF) / 255;
        }
        return a << 24 | r << 16 | g << 8 | b;
    }

    /**
     * Scales rgb by shade with clamping, so a shade above 1 brightens until channels reach 255;
     * alpha is unchanged.
     */
    protected static int shadeColor(int color, float shade) {
        int alpha = color >>> 24;
        int red = Mth.m_14045_((int) ((color >> 16 & 0xFF) * shade), 0, 255);
        int green = Mth.m_14045_((int) ((color >> 8 & 0xFF) * shade), 0, 255);
        int blue = Mth.m_14045_((int) ((color & 0xFF) * shade), 0, 255);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Scales only alpha, so 200 × 0.5 gives 100; rgb is kept.
     */
    protected static int scaleAlpha(int color, float alpha) {
        int a = Mth.m_14045_((int) ((color >>> 24) * alpha), 0, 255);
        return a << 24 | color & 0x00FFFFFF;
    }

    /**
     * Moves each rgb channel toward 255 by amount, held in 0..1, and keeps alpha: a channel of 55
     * with 0.24 becomes 255 − 200 × 0.76 = 103.
     */
    protected static int whitenColor(int color, float amount) {
        float keep = 1.0f - Mth.m_14036_(amount, 0.0f, 1.0f);
        int red = (int) (255.0f - (255 - (color >> 16 & 0xFF)) * keep);
        int green = (int) (255.0f - (255 - (color >> 8 & 0xFF)) * keep);
        int blue = (int) (255.0f - (255 - (color & 0xFF)) * keep);
        return (color & 0xFF000000) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Right is the reference up (world +Y, or −Z once |ay| exceeds 0.985) crossed with the axis
     * and normalized; up is axis × right. The result is orthonormal only for a unit axis, which is
     * not normalized here, and a degenerate cross product falls back to right = +X.
     */
    protected static void calculateUprightBasis(double ax, double ay, double az,
                                                NydoVfxBasis out) {
        double hx = 0.0d;
        double hy = 1.0d;
        double hz = 0.0d;
        if (Math.abs(ay) > 0.985d) {
            hx = 0.0d;
            hy = 0.0d;
            hz = -1.0d;
        }
        double rx = hy * az - hz * ay;
        double ry = hz * ax - hx * az;
        double rz = hx * ay - hy * ax;
        double right = Math.sqrt(rx * rx + ry * ry + rz * rz);
        if (right < EPSILON) {
            rx = 1.0d; ry = 0.0d; rz = 0.0d; right = 1.0d;
        }
        rx /= right; ry /= right; rz /= right;
        out.rx = (float) rx; out.ry = (float) ry; out.rz = (float) rz;
        out.ux = (float) (ay * rz - az * ry);
        out.uy = (float) (az * rx - ax * rz);
        out.uz = (float) (ax * ry - ay * rx);
    }

    static void calculateBasis(float axisX, float axisY, float axisZ, NydoVfxBasis out) {
        NydoVfxRuntimeSupport.calculateBasis(axisX, axisY, axisZ, out);
    }

    /**
     * Static, so one near-fade radius is shared by every renderer instance; vertex reads it for
     * each vertex.
     */
    protected static float nearFadeRadius;
    protected static final float FIRST_PERSON_NEAR_FADE_GAIN = 2.2f;

    /** Number of vertices emitted since the current geometry frame began. */
    protected int renderedVertices;
    /**
     * Set in beginGeometryFrame; true makes vertex write UV before color.
     */
    private boolean particleVertexFormat;
}
