// Stand-in for net.minecraft.core.particles.ParticleTypes (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core.particles;

public class ParticleTypes {
}
