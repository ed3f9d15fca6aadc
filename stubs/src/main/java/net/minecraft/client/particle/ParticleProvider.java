// Stand-in for net.minecraft.client.particle.ParticleProvider (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.particle;

public interface ParticleProvider<T> {
}
