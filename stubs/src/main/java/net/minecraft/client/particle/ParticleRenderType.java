// Stand-in for net.minecraft.client.particle.ParticleRenderType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.particle;

public class ParticleRenderType {
}
