// Stand-in for net.minecraftforge.client.event.RegisterParticleProvidersEvent (Forge 47): particle factories
// (client only).
package net.minecraftforge.client.event;

import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraftforge.eventbus.api.Event;

public class RegisterParticleProvidersEvent extends Event {
    /**
     * Empty body: Forge hands the registration to the particle engine, while here nothing is
     * registered.
     */
    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, ParticleEngine.SpriteParticleRegistration<T> registration) {
    }
}
