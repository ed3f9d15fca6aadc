// Stand-in for net.minecraft.client.sounds.MusicManager (Minecraft 1.20.1): keeps which music is current; no sound is played.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

public class MusicManager {
    private final Minecraft minecraft;
    private Music currentMusic;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** startPlaying */
    public void m_120184_(Music music) {
        this.currentMusic = music;
    }

    /** stopPlaying */
    public void m_120186_() {
        this.currentMusic = null;
    }

    /** isPlayingMusic */
    public boolean m_120187_(Music music) {
        return currentMusic != null && currentMusic.m_263193_().equals(music.m_263193_());
    }
}
