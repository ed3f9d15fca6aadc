// Stand-in for net.minecraft.client.ParticleStatus (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client;

public class ParticleStatus {
}
