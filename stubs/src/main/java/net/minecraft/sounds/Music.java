// Stand-in for net.minecraft.sounds.Music (Minecraft 1.20.1): a music track with its delays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
    /** getEvent */
    public Holder<SoundEvent> m_263193_() { return event; }
}
