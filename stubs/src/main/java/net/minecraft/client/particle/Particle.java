// Stand-in for net.minecraft.client.particle.Particle (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.particle;

public class Particle {
}
