/*
 * Builds and draws a jagged, growing lightning bolt for one particle slot, plus optional forks
 * branching off it. lightningBolt derives direction, length, growth and a per-particle seed from
 * the particle store and emitter settings. buildPath fills reusable coordinate arrays with a
 * noise-displaced polyline, and renderPath walks it, emitting three stacked ribbon quads per
 * segment. Shape noise is keyed on a topology frame counter and cross-faded between frames, so the
 * bolt reshapes gradually over time. The path arrays and bases are instance state overwritten on
 * every call, so one instance serves one draw at a time.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;

final class NydoVfxRaitonGeometry extends NydoVfxGeometryBase {
    /**
     * Up to 64 segments plus the closing point; segments is held to 3..64 and forks use at most
     * half of that, so both array sets fit.
     */
    private static final int MAX_POINTS = 65;
    private final double[] pathX = new double[MAX_POINTS];
    private final double[] pathY = new double[MAX_POINTS];
    private final double[] pathZ = new double[MAX_POINTS];
    private final double[] forkX = new double[MAX_POINTS];
    private final double[] forkY = new double[MAX_POINTS];
    private final double[] forkZ = new double[MAX_POINTS];
    private final NydoVfxBasis forkBasis = new NydoVfxBasis();

    NydoVfxRaitonGeometry(NydoVfxParticleStore particles) {
        super(particles);
    }

    void lightningBolt(BufferBuilder builder, int index, double x, double y, double z, float size,
                       NydoVfxDefinition.Emitter emitter, NydoVfxUv uv, int color,
                       int light, float partialTick) {
        double nx = particles.normalX[index];
        double ny = particles.normalY[index];
        double nz = particles.normalZ[index];
        // A near-zero normal falls back to +Z so the direction and basis stay defined.
        double normalLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (normalLength < 0.00000001) {
            nx = 0.0;
            ny = 0.0;
            nz = 1.0;
        } else {
            nx /= normalLength;
            ny /= normalLength;
            nz /= normalLength;
        }
        calculateBasis((float) nx, (float) ny, (float) nz, basisScratch);

        int segments = Mth.m_14045_(emitter.ringSegments, 3, 64);
        double length = collisionLimitedLength(
                index, emitter.streakLength * particles.scale[index]);
        // Collision or a small scale can shorten the bolt; bolts of 0.002 or less draw nothing.
        if (length <= 0.002) return;

        float age = particles.age[index] + partialTick;
        // Life is at least 1, so the age division cannot divide by zero.
        float life = Math.max(1.0F, particles.life[index]);
        float normalizedAge = Mth.m_14036_(age / life, 0.0F, 1.0F);
        // head is the drawn fraction of the path: with lightningLeader 0.25 and normalizedAge 0.1
        // it is smoothstep(0.4) = 0.352, and from a quarter of life on it is 1. A leader of 0 or
        // less shows the whole bolt at once.
        float head = emitter.lightningLeader <= 0.0F ? 1.0F : smoothstep(Mth.m_14036_(
                normalizedAge / emitter.lightningLeader, 0.0F, 1.0F));
        // With lightningTopologyTicks 3 and age 7.5 the frame is 2 and the blend smoothstep(0.5) =
        // 0.5, halfway between shapes 2 and 3.
        int topologyFrame = Mth.m_14143_(age / emitter.lightningTopologyTicks);
        float topologyBlend = smoothstep((age - topologyFrame * emitter.lightningTopologyTicks)
                / emitter.lightningTopologyTicks);
        // The seed ties the shape to this particle's noise phase and emitter index, so each bolt
        // differs yet stays stable from frame to frame.
        int seed = mix(Float.floatToIntBits(particles.noisePhase[index])
                ^ particles.emitterIndex[index] * 0x63_2b_e5_ab);

        // Sideways displacement scales with length, so jitter keeps its proportion at any bolt
        // size.
        double amplitude = length * emitter.lightningJitter;
        buildPath(pathX, pathY, pathZ, x, y, z, nx, ny, nz, basisScratch, length,
                amplitude, segments, seed, topologyFrame, topologyBlend);
        // While growing, energy rises from 0.66 to 1; once fully grown it flickers between 0.82
        // and 1 by age, with a seed-based phase.
        float returnFlash = head >= 0.999F
                ? 0.82F + 0.18F * (0.5F + 0.5F * Mth.m_14031_(age * 4.7F + (seed & 255)))
                : 0.66F + head * 0.34F;
        float baseWidth = Math.max(0.0012F, size * emitter.ringThickness);
        renderPath(builder, pathX, pathY, pathZ, segments, head, baseWidth, 1.0F,
                returnFlash, emitter.lightningCore, uv, color, light);

        for (int branch = 0; branch < emitter.lightningBranches; branch++) {
            int branchSeed = mix(seed ^ ((branch + 1) * 0x04_5d_9f_3b));
            // floorMod picks a start point from 1 to segments - 3, never the origin; with 3
            // segments the range collapses to point 1.
            int startIndex = 1 + Math.floorMod(branchSeed, Math.max(1, segments - 3));
            float startProgress = startIndex / (float) segments;
            // A fork appears only after the main bolt's head has passed its start point.
            if (head <= startProgress) continue;

            double side = signed(branchSeed ^ 0x26_a5_6d_4f);
            double up = signed(branchSeed ^ 0x7f_4a_7c_15);
            // The fork direction mixes the bolt axis at weight 0.58 with a random sideways and
            // upward lean of up to 0.92 each, then is normalized.
            double fx = nx * 0.58 + basisScratch.rx * side * 0.92 + basisScratch.ux * up * 0.92;
            double fy = ny * 0.58 + basisScratch.ry * side * 0.92 + basisScratch.uy * up * 0.92;
            double fz = nz * 0.58 + basisScratch.rz * side * 0.92 + basisScratch.uz * up * 0.92;
            double forkDirectionLength = Math.sqrt(fx * fx + fy * fy + fz * fz);
            fx /= forkDirectionLength;
            fy /= forkDirectionLength;
            fz /= forkDirectionLength;
            calculateBasis((float) fx, (float) fy, (float) fz, forkBasis);
            int forkSegments = Math.max(3, segments / 2);
            // Each fork is 55% to 100% of lightningBranchLength times the bolt length.
            double forkLength = length * emitter.lightningBranchLength
                    * (0.55 + 0.45 * unit(branchSeed ^ 0x51_ed_27_0b));
            buildPath(forkX, forkY, forkZ, pathX[startIndex], pathY[startIndex],
                    pathZ[startIndex], fx, fy, fz, forkBasis, forkLength,
                    amplitude * 0.48, forkSegments, branchSeed, topologyFrame, topologyBlend);
            // Remaps the part of head past the fork point onto 0..1, e.g. head 0.8 with start 0.4
            // gives 0.667.
            float forkHead = Mth.m_14036_(
                    (head - startProgress) / Math.max(0.001F, 1.0F - startProgress),
                    0.0F, 1.0F);
            // Forks are narrower (0.64), taper faster (power 1.65) and carry less energy (0.82)
            // than the main bolt.
            renderPath(builder, forkX, forkY, forkZ, forkSegments, forkHead,
                    baseWidth * 0.64F, 1.65F, returnFlash * 0.82F,
                    emitter.lightningCore, uv, color, light);
        }
    }

    private void buildPath(double[] outX, double[] outY, double[] outZ,
                           double x, double y, double z, double nx, double ny, double nz,
                           NydoVfxBasis basis, double length, double amplitude,
                           int segments, int seed, int frame, float blend) {
        // Writes segments + 1 points, so the out arrays need that many slots.
        for (int point = 0; point <= segments; point++) {
            double progress = point / (double) segments;
            // sin(pi * progress) is zero at both ends, so the path starts exactly at the origin
            // and ends exactly on the axis.
            double envelope = Math.sin(Math.PI * progress);
            // Slow noise gives about three bends along the bolt and fast noise adds jitter scaled
            // by the segment count; they are mixed 72 to 28.
            double macroSide = morphNoise(seed ^ 0x1b87_3593, progress * 3.15, frame, blend);
            double macroUp = morphNoise(seed ^ 0x85eb_ca6b, progress * 3.65, frame, blend);
            double fineSide = morphNoise(seed ^ 0xc2b2_ae35, progress * segments * 0.72,
                    frame, blend);
            double fineUp = morphNoise(seed ^ 0x27d4_eb2f, progress * segments * 0.68,
                    frame, blend);
            double side = (macroSide * 0.72 + fineSide * 0.28) * amplitude * envelope;
            double up = (macroUp * 0.72 + fineUp * 0.28) * amplitude * envelope;
            outX[point] = x + nx * length * progress
                    + basis.rx * side + basis.ux * up;
            outY[point] = y + ny * length * progress
                    + basis.ry * side + basis.uy * up;
            outZ[point] = z + nz * length * progress
                    + basis.rz * side + basis.uz * up;
        }
    }

    private void renderPath(BufferBuilder builder, double[] px, double[] py, double[] pz,
                            int segments, float head, float width, float taperPower,
                            float energy, float core, NydoVfxUv uv, int color, int light) {
        for (int segment = 0; segment < segments; segment++) {
            float middle = (segment + 0.5F) / segments;
            // Segments whose midpoint lies past head are not drawn yet, so the bolt grows out from
            // its origin.
            if (middle > head) break;
            // The leading segment fades in: with 8 segments and head 0.5, segment 3 (midpoint
            // 0.4375) gets 0.0625 * 8 + 0.35 = 0.85, and segment 4 is not drawn.
            float headFade = Mth.m_14036_((head - middle) * segments + 0.35F, 0.0F, 1.0F);
            // Width narrows toward the tip, with the base held at 0.04 or more before the power is
            // applied.
            float taper = (float) Math.pow(Math.max(0.04F, 1.0F - middle), taperPower);
            float localWidth = width * taper;
            drawLayeredSegment(builder, px[segment], py[segment], pz[segment],
                    px[segment + 1], py[segment + 1], pz[segment + 1],
                    localWidth, energy * headFade, core, uv, color, light);
        }
    }

    private void drawLayeredSegment(BufferBuilder builder,
                                    double x0, double y0, double z0,
                                    double x1, double y1, double z1,
                                    float width, float energy, float core,
                                    NydoVfxUv uv, int color, int light) {
        // Nearly invisible or hairline segments add no vertices.
        if (energy <= 0.001F || width <= 0.0005F) return;
        int corona = scaleAlpha(color, 0.18F * energy);
        int sheath = scaleAlpha(whitenColor(color, 0.28F + core * 0.14F), 0.72F * energy);
        int hotCore = scaleAlpha(whitenColor(color, core), energy);
        // Three overlapping ribbons, 3.25, 1.55 and 0.46 times the width, get alpha factors of
        // 0.18, 0.72 and 1 times energy, layering a faint wide glow over a narrow bright centre.
        ribbon(builder, x0, y0, z0, x1, y1, z1, width * 3.25F, uv, corona, light);
        ribbon(builder, x0, y0, z0, x1, y1, z1, width * 1.55F, uv, sheath, light);
        ribbon(builder, x0, y0, z0, x1, y1, z1, width * 0.46F, uv, hotCore, light);
    }

    private void ribbon(BufferBuilder builder,
                        double x0, double y0, double z0,
                        double x1, double y1, double z1,
                        float halfWidth, NydoVfxUv uv, int color, int light) {
        double lx = x1 - x0;
        double ly = y1 - y0;
        double lz = z1 - z0;
        double mx = (x0 + x1) * 0.5;
        double my = (y0 + y1) * 0.5;
        double mz = (z0 + z1) * 0.5;
        // Cross product of the segment direction with the vector from the midpoint to the
        // coordinate origin, so the ribbon's face turns toward the origin.
        double sx = ly * -mz - lz * -my;
        double sy = lz * -mx - lx * -mz;
        double sz = lx * -my - ly * -mx;
        double sideLength = Math.sqrt(sx * sx + sy * sy + sz * sz);
        // When the segment points at the origin or has zero length the cross product vanishes, so
        // the side axis comes from a basis built on the segment direction.
        if (sideLength < 0.00000001) {
            calculateBasis((float) lx, (float) ly, (float) lz, basisScratch);
            sx = basisScratch.rx;
            sy = basisScratch.ry;
            sz = basisScratch.rz;
            sideLength = 1.0;
        }
        // An offset of halfWidth on each side makes the quad 2 * halfWidth wide.
        sx = sx / sideLength * halfWidth;
        sy = sy / sideLength * halfWidth;
        sz = sz / sideLength * halfWidth;
        // Corners go around the quad with U running along the segment and V across it.
        vertex(builder, x0 - sx, y0 - sy, z0 - sz, uv.u0, uv.v1, color, light);
        vertex(builder, x1 - sx, y1 - sy, z1 - sz, uv.u1, uv.v1, color, light);
        vertex(builder, x1 + sx, y1 + sy, z1 + sz, uv.u1, uv.v0, color, light);
        vertex(builder, x0 + sx, y0 + sy, z0 + sz, uv.u0, uv.v0, color, light);
        renderedVertices += 4;
    }

    private static double morphNoise(int seed, double coordinate, int frame, float blend) {
        // Cross-fades the current topology frame's shape into the next one, spreading each change
        // over a whole frame.
        return Mth.m_14139_(blend, valueNoise(seed, coordinate, frame),
                valueNoise(seed, coordinate, frame + 1));
    }

    private static double valueNoise(int seed, double coordinate, int frame) {
        // Random values sit at whole-number coordinates, seeded by frame, and are
        // smoothstep-blended between neighbours, giving a smooth curve within -1..1.
        int point = Mth.m_14107_(coordinate);
        float blend = smoothstep((float) (coordinate - point));
        double a = signed(seed ^ (point * 0x9e_37_79_b9) ^ (frame * 0x7f_4a_7c_15));
        double b = signed(seed ^ ((point + 1) * 0x9e_37_79_b9) ^ (frame * 0x7f_4a_7c_15));
        return Mth.m_14139_(blend, a, b);
    }

    private static float smoothstep(float value) {
        float t = Mth.m_14036_(value, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static double signed(int seed) {
        // Maps unit's 0..1 onto -1..1.
        return unit(seed) * 2.0 - 1.0;
    }

    private static double unit(int seed) {
        // The low 24 bits of the hash divided by 2^24 - 1 give a value from 0 to 1 inclusive.
        return (mix(seed) & 0x00ff_ffff) / 16_777_215.0;
    }

    private static int mix(int value) {
        // Xor-shift and multiply steps spread every input bit across the result, so nearby seeds
        // give unrelated outputs.
        value ^= value >>> 16;
        value *= 0x7feb_352d;
        value ^= value >>> 15;
        value *= 0x846c_a68b;
        return value ^ (value >>> 16);
    }
}
