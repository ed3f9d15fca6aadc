// Stand-in for net.minecraft.core.particles.DustParticleOptions (Minecraft 1.20.1): coloured dust of a size.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    /** The dust particle kind. */
    private static final ParticleType<DustParticleOptions> TYPE = new ParticleType<>(false) { };

    private final Vector3f color;
    private final float scale;

    /**
     * No clamp to 0.01–4, unlike the game.
     */
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }

    public Vector3f m_252837_() { return color; }
    @Override public ParticleType<DustParticleOptions> m_6012_() { return TYPE; }
}
