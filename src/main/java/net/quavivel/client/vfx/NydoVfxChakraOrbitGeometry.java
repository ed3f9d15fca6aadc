/*
 * Builds tilted ribbon rings around a particle's position and writes them as quads into a
 * BufferBuilder, with several orbits per particle. chakraOrbits reads the particle's normal, age
 * and noise phase from the shared particle store and builds a frame from that normal in the
 * inherited basis scratch object. For each orbit it picks a tilted axis and walks a closed ring in
 * segments. Each segment's color comes from currentPulse, surfaceVisibility and blueCurrentColor,
 * plus definedBlueSpineColor when a crest is set, and each emitted vertex is counted in
 * renderedVertices.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;
import net.quavivel.client.vfx.geometry.NydoVfxUv;

final class NydoVfxChakraOrbitGeometry extends NydoVfxGeometryBase {
    /**
     * Angle in radians added per orbit index, so successive orbits start at spread-out azimuths
     * instead of stacking on the same one.
     */
    private static final double GOLDEN_ANGLE = 2.399963229728653;

    NydoVfxChakraOrbitGeometry(NydoVfxParticleStore particles) { super(particles); }

    void chakraOrbits(BufferBuilder buffer, int index, double x, double y, double z,
                      float scale, float rotation, NydoVfxDefinition.Emitter em,
                      NydoVfxUv uv, int color, int light, float partial) {
        // A near-zero or negative scale draws nothing and leaves the buffer and the vertex counter
        // untouched.
        if (scale <= 0.0001f) return;
        // Shared scratch object that calculateBasis below overwrites on each call that passes the
        // scale check.
        NydoVfxBasis basis = this.basisScratch;
        float nx = particles.normalX[index];
        float ny = particles.normalY[index];
        float nz = particles.normalZ[index];
        float length = Mth.m_14116_(nx * nx + ny * ny + nz * nz);
        // A zero-length stored normal falls back to +Z so the frame stays defined; otherwise each
        // component is divided by the computed length.
        if (length < 1.0E-8) { nx = 0.0f; ny = 0.0f; nz = 1.0f; } else { nx /= length; ny /= length; nz /= length; }
        // From here on, (basis.r*, basis.u*, n*) act as the three axes that carry local orbit
        // coordinates into world offsets.
        calculateBasis(nx, ny, nz, basis);
        int orbitCount = Mth.m_14045_(Math.round(em.waterLobes), 1, 8);
        int segments = Mth.m_14045_(em.ringSegments, 16, 40);
        double thickness = scale * Mth.m_14036_(em.ringThickness, 0.008f, 0.1f);
        // Time in ticks plus the frame's partial fraction, so motion stays smooth between ticks.
        double time = particles.age[index] + partial;
        double flow = em.waterFlow;
        // The sign of waterFlow sets spin direction and its magnitude, floored at 0.15, sets
        // speed, so zero flow still turns slowly forward.
        double direction = flow < 0.0 ? -1.0 : 1.0;
        double intensity = Math.max(0.15, Math.abs(flow));
        double tiles = Mth.m_14036_(em.waterFlowTile, 0.25f, 8.0f);
        double phase0 = particles.noisePhase[index];

        for (int orbit = 0; orbit < orbitCount; orbit++) {
            double orbitPhase = orbit * GOLDEN_ANGLE + phase0 * 0.31;
            double azimuth = orbitPhase + direction * time * (0.010 + intensity * 0.006) + rotation * 0.18;
            // Orbit tilts are spread evenly between 0.2π and 0.8π; with 3 orbits the slots are
            // 1/6, 1/2 and 5/6, giving polar angles 0.3π, 0.5π and 0.7π.
            double slot = (orbit + 0.5) / orbitCount;
            double polar = Math.PI * (0.20 + 0.60 * slot);
            // waterSwirl wobbles each tilt over time by up to ±0.10·waterSwirl radians.
            polar += em.waterSwirl * 0.10 * Math.sin(time * 0.018 * direction + orbitPhase);

            // Unit orbit axis in the local frame; the ring lies in the plane perpendicular to it.
            double orbitX = Math.cos(azimuth) * Math.sin(polar);
            double orbitY = Math.sin(azimuth) * Math.sin(polar);
            double orbitZ = Math.cos(polar);
            double ux, uy, uz;
            // u must be perpendicular to the axis, but (-oy, ox, 0) vanishes when the axis is near
            // local Z, so past |orbitZ| 0.90 the other perpendicular (oz, 0, -ox) is used.
            if (Math.abs(orbitZ) < 0.90) { ux = -orbitY; uy = orbitX; uz = 0.0; }
            else { ux = orbitZ; uy = 0.0; uz = -orbitX; }
            double uLen = Math.sqrt(ux * ux + uy * uy + uz * uz);
            ux /= uLen; uy /= uLen; uz /= uLen;
            // v = axis × u completes the perpendicular pair (u, v) that spans the ring plane.
            double vx = orbitY * uz - orbitZ * uy;
            double vy = orbitZ * ux - orbitX * uz;
            double vz = orbitX * uy - orbitY * ux;
            // The orbit axis in world space; the ribbon's width is offset along it, so the strip
            // stands out of the ring plane like a short cylinder band.
            double rightX = basis.rx * orbitX + basis.ux * orbitY + nx * orbitZ;
            double rightY = basis.ry * orbitX + basis.uy * orbitY + ny * orbitZ;
            double rightZ = basis.rz * orbitX + basis.uz * orbitY + nz * orbitZ;

            // Pulse phase; because time is subtracted, a peak travels toward larger ring angles
            // when direction is +1, moving (0.17 + 0.10·intensity)/tiles radians per tick.
            double currentPhase = phase0 + orbitPhase * 1.7 - direction * time * (0.17 + intensity * 0.10);
            for (int segment = 0; segment < segments; segment++) {
                // Segment k spans 2πk/segments to 2π(k+1)/segments, so the last one ends at 2π and
                // closes the ring; with 24 segments each spans 15°.
                double a0 = 6.2831855F * segment / segments;
                double a1 = 6.2831855F * (segment + 1) / segments;
                double c0 = Math.cos(a0), s0 = Math.sin(a0);
                double c1 = Math.cos(a1), s1 = Math.sin(a1);
                double ux0 = ux * c0 + vx * s0, uy0 = uy * c0 + vy * s0, uz0 = uz * c0 + vz * s0;
                double ux1 = ux * c1 + vx * s1, uy1 = uy * c1 + vy * s1, uz1 = uz * c1 + vz * s1;
                // Ring point direction in world space, also passed to surfaceVisibility as the
                // outward direction.
                double cross0x = basis.rx * ux0 + basis.ux * uy0 + nx * uz0;
                double cross0y = basis.ry * ux0 + basis.uy * uy0 + ny * uz0;
                double cross0z = basis.rz * ux0 + basis.uz * uy0 + nz * uz0;
                double cross1x = basis.rx * ux1 + basis.ux * uy1 + nx * uz1;
                double cross1y = basis.ry * ux1 + basis.uy * uy1 + ny * uz1;
                double cross1z = basis.rz * ux1 + basis.uz * uy1 + nz * uz1;
                // Three-lobed radius wobble of ±2.5%·helixWave; helixWave 1 gives radii between
                // 0.975 and 1.025 of scale.
                double radial0 = 1.0 + em.helixWave * 0.025 * Math.sin(a0 * 3.0 + currentPhase * 0.35);
                double radial1 = 1.0 + em.helixWave * 0.025 * Math.sin(a1 * 3.0 + currentPhase * 0.35);
                double x0 = x + cross0x * scale * radial0;
                double y0 = y + cross0y * scale * radial0;
                double z0 = z + cross0z * scale * radial0;
                double x1 = x + cross1x * scale * radial1;
                double y1 = y + cross1y * scale * radial1;
                double z1 = z + cross1z * scale * radial1;
                // Multiplying the angle by waterFlowTile sets how many pulse cycles fit around the
                // ring.
                float pulse0 = currentPulse(a0 * tiles + currentPhase, em.helixWave);
                float pulse1 = currentPulse(a1 * tiles + currentPhase, em.helixWave);
                float front0 = surfaceVisibility(x0, y0, z0, cross0x, cross0y, cross0z, em.waterRim);
                float front1 = surfaceVisibility(x1, y1, z1, cross1x, cross1y, cross1z, em.waterRim);
                int color0 = blueCurrentColor(color, pulse0, front0, em.waterGlow);
                int color1 = blueCurrentColor(color, pulse1, front1, em.waterGlow);
                // u follows the segment fraction across the uv.u0–u1 span, while v crosses the
                // strip from v0 at the minus edge to v1 at the plus edge.
                float sourceU0 = Mth.m_14179_((float) segment / segments, uv.u0, uv.u1);
                float sourceU1 = Mth.m_14179_((float) (segment + 1) / segments, uv.u0, uv.u1);
                float middleV = (uv.v0 + uv.v1) * 0.5f;
                // With a crest, each segment becomes two quads meeting at a brighter spine on the
                // centerline (v midpoint) with faint outer edges; without one, it is a single quad
                // whose color is uniform across the width.
                if (em.helixCrest > 0f) {
                    // Edge alpha factor: crest 1 gives 0.12 and crest 0.5 gives 0.21.
                    float filamentAlpha = 0.12f + (1f - em.helixCrest) * 0.18f;
                    int filament0 = scaleAlpha(color0, filamentAlpha);
                    int filament1 = scaleAlpha(color1, filamentAlpha);
                    int spine0 = definedBlueSpineColor(color0, em.helixCrest);
                    int spine1 = definedBlueSpineColor(color1, em.helixCrest);
                    // The first quad runs from the minus edge to the spine and the second from the
                    // spine to the plus edge, so they share the spine vertices.
                    vertex(buffer, x0 - rightX * thickness, y0 - rightY * thickness, z0 - rightZ * thickness, sourceU0, uv.v0, filament0, light);
                    vertex(buffer, x0, y0, z0, sourceU0, middleV, spine0, light);
                    vertex(buffer, x1, y1, z1, sourceU1, middleV, spine1, light);
                    vertex(buffer, x1 - rightX * thickness, y1 - rightY * thickness, z1 - rightZ * thickness, sourceU1, uv.v0, filament1, light);
                    vertex(buffer, x0, y0, z0, sourceU0, middleV, spine0, light);
                    vertex(buffer, x0 + rightX * thickness, y0 + rightY * thickness, z0 + rightZ * thickness, sourceU0, uv.v1, filament0, light);
                    vertex(buffer, x1 + rightX * thickness, y1 + rightY * thickness, z1 + rightZ * thickness, sourceU1, uv.v1, filament1, light);
                    vertex(buffer, x1, y1, z1, sourceU1, middleV, spine1, light);
                    renderedVertices += 8;
                } else {
                    // The order minus, plus at a0, then plus, minus at a1 walks around the quad's
                    // perimeter.
                    vertex(buffer, x0 - rightX * thickness, y0 - rightY * thickness, z0 - rightZ * thickness, sourceU0, uv.v0, color0, light);
                    vertex(buffer, x0 + rightX * thickness, y0 + rightY * thickness, z0 + rightZ * thickness, sourceU0, uv.v1, color0, light);
                    vertex(buffer, x1 + rightX * thickness, y1 + rightY * thickness, z1 + rightZ * thickness, sourceU1, uv.v1, color1, light);
                    vertex(buffer, x1 - rightX * thickness, y1 - rightY * thickness, z1 - rightZ * thickness, sourceU1, uv.v0, color1, light);
                    renderedVertices += 4;
                }
            }
        }
    }

    /**
     * Brightness along the ring comes from three sines, with the main wave raised to sharpness
     * 1.25 + 1.75·packetAmount to narrow its peaks into packets; the raw value runs from 0.13
     * (broad 0) to 1.02 (all waves at 1) before being bounded to 0..1.
     */
    private static float currentPulse(double position, float packetAmount) {
        double broad = 0.5 + 0.5 * Math.sin(position);
        double second = 0.5 + 0.5 * Math.sin(position * 0.47 + 1.8);
        double detail = 0.5 + 0.5 * Math.sin(position * 2.13 - 0.9);
        double sharpness = 1.25 + packetAmount * 1.75;
        broad = Math.pow(broad, sharpness);
        return (float) Mth.m_14008_(0.13 + broad * (0.57 + second * 0.22 + detail * 0.10), 0.0, 1.0);
    }

    /**
     * toViewer is the cosine between the outward direction n and the vector from the point back to
     * the coordinate origin. A point facing straight back gets 0.055 + 0.86 = 0.915, a grazing
     * point gets 0.055 + 0.20·rim, and one facing fully away gets 0.055. A point exactly at the
     * origin returns 1.
     */
    private static float surfaceVisibility(double x, double y, double z, double nx, double ny, double nz, float rim) {
        double length = Math.sqrt(x * x + y * y + z * z);
        if (length < 1.0E-8) return 1f;
        double toViewer = -(nx * x + ny * y + nz * z) / length;
        double facing = Math.pow(Math.max(0.0, toViewer), 0.42);
        double edge = 1.0 - Math.abs(Mth.m_14008_(toViewer, -1.0, 1.0));
        return (float) Mth.m_14008_(0.055 + facing * 0.86 + edge * rim * 0.20, 0.0, 1.0);
    }

    /**
     * Alpha scales by visibility and by 0.24 to 1.0 with pulse, so source alpha 255, visibility
     * 0.915 and pulse 1 give 233. Each channel is combined with the target (104, 224, 255) using
     * weight blueShift·(0.28 + 0.72·pulse), then bounded to red ≤126, green 72..236 and blue
     * 180..255, so the result stays blue whatever the source.
     */
    private static int blueCurrentColor(int source, float pulse, float visibility, float blueShift) {
        int alpha = Mth.m_14045_((int) ((source >>> 24) * visibility * (0.24f + pulse * 0.76f)), 0, 255);
        float flowShift = Mth.m_14036_(blueShift * (0.28f + pulse * 0.72f), 0f, 1f);
        int red = Mth.m_14045_((int) Mth.m_14179_(flowShift, source >> 16 & 0xFF, 104f), 0, 126);
        int green = Mth.m_14045_((int) Mth.m_14179_(flowShift, source >> 8 & 0xFF, 224f), 72, 236);
        int blue = Mth.m_14045_((int) Mth.m_14179_(flowShift, source & 0xFF, 255f), 180, 255);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * crest raises alpha by up to 22% and weights the channels toward (78, 222, 255) by 0.40, 0.48
     * and 0.55 of crest, with a higher blue floor (190) than the edge colors use.
     */
    private static int definedBlueSpineColor(int source, float crest) {
        float shape = Mth.m_14036_(crest, 0f, 1f);
        int alpha = Mth.m_14045_((int) ((source >>> 24) * (1f + shape * 0.22f)), 0, 255);
        int red = Mth.m_14045_((int) Mth.m_14179_(shape * 0.40f, source >> 16 & 0xFF, 78f), 0, 118);
        int green = Mth.m_14045_((int) Mth.m_14179_(shape * 0.48f, source >> 8 & 0xFF, 222f), 72, 236);
        int blue = Mth.m_14045_((int) Mth.m_14179_(shape * 0.55f, source & 0xFF, 255f), 190, 255);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }
}
