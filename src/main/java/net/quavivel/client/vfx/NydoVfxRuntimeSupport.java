/*
 * Stateless helpers for VFX placement: impactAnchorDistance pulls an effect's anchor back in front
 * of a collision, calculateBasis writes right and up vectors around a normal into a caller-owned
 * NydoVfxBasis, and three predicates group NydoVfxDefinition geometries.
 */
package net.quavivel.client.vfx;

import net.minecraft.util.Mth;
import net.quavivel.client.vfx.geometry.NydoVfxBasis;

final class NydoVfxRuntimeSupport {
    /**
     * Normals shorter than this are replaced by +Z in calculateBasis.
     */
    static final double EPSILON = 1.0E-8;
    static final double VORTEX_CORE_RADIUS = 0.35D;
    static final float SOURCE_LOST_FADE_TICKS = 6.0F;

    private NydoVfxRuntimeSupport() {
    }

    /**
     * With a finite collision distance, the authored distance is capped at collision minus the
     * nonnegative padding minus 0.78 of the geometry length, and that cap is floored at 0.
     * Example: authored 10, length 2, collision 6 and padding 0.5 give 6 - 0.5 - 1.56 = 3.94.
     */
    static double impactAnchorDistance(double authoredDistance, double geometryLength, double collisionDistance, double padding) {
        if (!Double.isFinite(collisionDistance)) {
            return authoredDistance;
        }
        double impactStart = collisionDistance
                - Math.max(0.0D, padding)
                - geometryLength * 0.78D;
        return Math.min(authoredDistance, Math.max(0.0D, impactStart));
    }

    /**
     * Right is perpendicular to the unit normal and up is normal cross right. Example: normal (0,
     * 0, 5) becomes (0, 0, 1), right points along (-1, 0, 0) and up along (0, -1, 0).
     */
    static void calculateBasis(float nx, float ny, float nz, NydoVfxBasis result) {
        double normalLength = Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (normalLength < EPSILON) {
            nx = 0.0F;
            ny = 0.0F;
            nz = 1.0F;
        } else {
            nx /= (float) normalLength;
            ny /= (float) normalLength;
            nz /= (float) normalLength;
        }

        float rx;
        float ry;
        float rz;
        // Near vertical, the candidate (-nz, 0, nx) shrinks toward zero, so at |ny| of 0.99 or
        // more a candidate in the y-z plane is used instead.
        if (Math.abs(ny) < 0.99F) {
            rx = -nz;
            ry = 0.0F;
            rz = nx;
        } else {
            rx = 0.0F;
            ry = nz;
            rz = -ny;
        }
        float rightLength = Mth.m_14116_(rx * rx + ry * ry + rz * rz);
        rx /= rightLength;
        ry /= rightLength;
        rz /= rightLength;

        result.rx = rx;
        result.ry = ry;
        result.rz = rz;
        result.ux = ny * rz - nz * ry;
        result.uy = nz * rx - nx * rz;
        result.uz = nx * ry - ny * rx;
    }

    static boolean spriteClipGeometry(NydoVfxDefinition.Geometry geometry) {
        return geometry == NydoVfxDefinition.Geometry.BILLBOARD
                || geometry == NydoVfxDefinition.Geometry.DIRECTIONAL_BILLBOARD
                || geometry == NydoVfxDefinition.Geometry.STREAK
                || geometry == NydoVfxDefinition.Geometry.TAPERED_STREAK;
    }

    static boolean aimSweptGeometry(NydoVfxDefinition.Geometry geometry) {
        return spriteClipGeometry(geometry)
                || geometry == NydoVfxDefinition.Geometry.RING
                || geometry == NydoVfxDefinition.Geometry.SHOCK_WAVE
                || geometry == NydoVfxDefinition.Geometry.SPIRAL_VORTEX
                || geometry == NydoVfxDefinition.Geometry.FUTON_SHURIKEN
                || geometry == NydoVfxDefinition.Geometry.WIND_GUST
                || geometry == NydoVfxDefinition.Geometry.LIGHTNING_BOLT;
    }

    static boolean anchoredVolumeGeometry(NydoVfxDefinition.Geometry geometry) {
        return geometry == NydoVfxDefinition.Geometry.FIRE_CLOUD
                || geometry == NydoVfxDefinition.Geometry.WATER_LANCE
                || geometry == NydoVfxDefinition.Geometry.WATER_HELIX
                || geometry == NydoVfxDefinition.Geometry.WATER_RIBBON;
    }
}
