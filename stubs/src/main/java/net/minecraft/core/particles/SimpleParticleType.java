// Stand-in for net.minecraft.core.particles.SimpleParticleType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core.particles;

public interface SimpleParticleType {
}
