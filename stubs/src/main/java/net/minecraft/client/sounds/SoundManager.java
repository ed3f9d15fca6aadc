// Stand-in for net.minecraft.client.sounds.SoundManager (Minecraft 1.20.1): no sound engine here; play and stop do nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    /** play */
    public void m_120367_(SoundInstance sound) {
    }

    /** stop */
    public void m_120399_(SoundInstance sound) {
    }
}
