// Stand-in for net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (Minecraft 1.20.1): a sound updated every tick until stopped.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractTickableSoundInstance extends AbstractSoundInstance {
    private boolean stopped;

    protected AbstractTickableSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        super(sound, source, random);
    }

    /** tick */
    public abstract void m_7788_();

    /** isStopped */
    public boolean m_7801_() {
        return stopped;
    }

    /** stop */
    protected final void m_119609_() {
        this.stopped = true;
        this.f_119578_ = false;
    }
}
