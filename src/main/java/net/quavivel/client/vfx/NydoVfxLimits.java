/*
 * Holds fixed per-effect caps and three tiers of global particle, vertex and material-pass
 * budgets, chosen from the client's ParticleStatus setting.
 */
package net.quavivel.client.vfx;

import net.minecraft.client.ParticleStatus;

/** Central effect and render budgets. */
public final class NydoVfxLimits {
    /**
     * Sets the stride of each particle's slice in the store's trail arrays, and so caps the points
     * kept per trail; the store holds trail counts in a byte.
     */
    public static final int MAX_TRAIL_POINTS = 16;
    public static final int MAX_ACTIVE_EFFECTS = 256;
    public static final int MAX_PENDING_TRIGGERS = 128;
    public static final int MAX_PARTICLES_PER_EFFECT = 4096;
    public static final int MAX_VERTICES_PER_EFFECT = 65_536;
    public static final int MAX_MATERIALS_PER_EFFECT = 12;

    /**
     * Each global budget has one tier for each particle setting, with the largest tier for ALL.
     */
    public static final int MAX_PARTICLES_FANCY = 16_384;
    public static final int MAX_PARTICLES_DECREASED = 8_192;
    public static final int MAX_PARTICLES_MINIMAL = 3_072;

    public static final int MAX_RENDER_VERTICES = 524_288;
    public static final int MAX_RENDER_VERTICES_DECREASED = 262_144;
    public static final int MAX_RENDER_VERTICES_MINIMAL = 98_304;

    public static final int MAX_MATERIAL_PASSES = 64;
    public static final int MAX_MATERIAL_PASSES_DECREASED = 32;
    public static final int MAX_MATERIAL_PASSES_MINIMAL = 16;

    /**
     * The switch names all three ParticleStatus constants, so every setting maps to a tier. The
     * two methods below use the same mapping.
     */
    public static int particleBudget(ParticleStatus status) {
        return switch (status) {
            case ALL -> MAX_PARTICLES_FANCY;
            case DECREASED -> MAX_PARTICLES_DECREASED;
            case MINIMAL -> MAX_PARTICLES_MINIMAL;
        };
    }

    public static int vertexBudget(ParticleStatus status) {
        return switch (status) {
            case ALL -> MAX_RENDER_VERTICES;
            case DECREASED -> MAX_RENDER_VERTICES_DECREASED;
            case MINIMAL -> MAX_RENDER_VERTICES_MINIMAL;
        };
    }

    public static int materialPassBudget(ParticleStatus status) {
        return switch (status) {
            case ALL -> MAX_MATERIAL_PASSES;
            case DECREASED -> MAX_MATERIAL_PASSES_DECREASED;
            case MINIMAL -> MAX_MATERIAL_PASSES_MINIMAL;
        };
    }

    private NydoVfxLimits() {
    }
}
