// Stand-in for net.minecraft.client.particle.ParticleEngine (Minecraft 1.20.1): keeps the particles added to it; nothing is drawn.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.List;

public class ParticleEngine {
    private final List<Particle> particles = new ArrayList<>();

    /** add */
    public void m_107344_(Particle particle) {
        particles.add(particle);
    }
}
