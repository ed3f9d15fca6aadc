// Stand-in for net.minecraft.core.particles.DustParticleOptions (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core.particles;

public class DustParticleOptions {
}
