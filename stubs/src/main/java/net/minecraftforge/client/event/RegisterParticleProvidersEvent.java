// Stand-in for net.minecraftforge.client.event.RegisterParticleProvidersEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RegisterParticleProvidersEvent {
}
