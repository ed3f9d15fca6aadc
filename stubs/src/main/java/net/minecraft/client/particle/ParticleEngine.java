// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft 1.20.1): keeps the particles added to it; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.particles.ParticleOptions;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    /** Makes a particle provider from the sprites of its particle type. */
    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        /** create */
        ParticleProvider<T> m_107419_(SpriteSet sprites);
    }

    /** add */
    public void m_107344_(Particle particle) {
        // Stored only; never ticked, unlike Minecraft.
        particles.add(particle);
    }
}
