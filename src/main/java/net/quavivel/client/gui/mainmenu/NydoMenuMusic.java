package net.quavivel.client.gui.mainmenu;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.core.Holder;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;
import net.quavivel.ModClientConfig;
import net.quavivel.Quavivel;
import net.quavivel.init.ModSounds;

/**
 * The title screen ambience, played through the vanilla music manager.
 */
public final class NydoMenuMusic {
    /** How many ticks the ambience may stay silent before it is asked for again. */
    private static final int GRACE_TICKS = 40;

    /** How many times it is asked for again before giving way to whatever keeps replacing it. */
    private static final int MAX_ATTEMPTS = 3;

    /** Built once the sound event resolves. */
    @Nullable
    private static Music cached;

    /**
     * Reset whenever the ambience is playing, switched off, or a level is loaded.
     */
    private static int silentTicks;
    private static int attempts;
    /**
     * These flags never reset, so each warning appears at most once per session.
     */
    private static boolean reportedMissing;
    private static boolean reportedContested;

    private NydoMenuMusic() {
    }

    /**
     * The menu ambience, or null when it is switched off or its sound event is not registered.
     */
    @Nullable
    public static Music ambient() {
        if (!ModClientConfig.SPEC.isLoaded() || !ModClientConfig.MAINMENUCUSTOMNYDO.get() || !ModClientConfig.MAINMENU_AMBIENT_SOUND.get()) {
            return null;
        }
        if (cached == null) {
            Holder<SoundEvent> event = ModSounds.MAINMENU_AMBIENT.getHolder().orElse(null);
            if (event == null) {
                if (!reportedMissing) {
                    reportedMissing = true;
                    // Reported once, so a missing sound does not fill the log.
                    Quavivel.LOGGER.warn("Main menu ambience is enabled but the sound event quavivel:mainmenu_ambient is not registered. The menu stays silent.");
                }
                return null;
            }
            // Replaces whatever music is currently playing.
            cached = new Music(event, 0, 0, true);
        }
        return cached;
    }

    /**
     * While no level is loaded, starts the ambience again if it has been silent for
     * {@link #GRACE_TICKS}, giving up after {@link #MAX_ATTEMPTS} tries.
     */
    public static void enforce(Minecraft minecraft) {
        Music ambient = ambient();
        // Only enforced on the menus. Any loaded level leaves the music to the game.
        if (ambient == null || minecraft.f_91073_ != null) {
            silentTicks = 0;
            attempts = 0;
            return;
        }
        MusicManager manager = minecraft.m_91397_();
        if (manager.m_120187_(ambient)) {
            silentTicks = 0;
            attempts = 0;
            return;
        }
        if (++silentTicks < GRACE_TICKS) {
            return;
        }
        silentTicks = 0;
        // Post-increment: three retries happen, about every 2 seconds at 20 ticks per second,
        // before it gives up. The counter keeps growing until the ambience plays or a level loads.
        if (attempts++ >= MAX_ATTEMPTS) {
            if (!reportedContested) {
                reportedContested = true;
                // Reported once; the other menu music is left to play.
                Quavivel.LOGGER.warn("Main menu ambience keeps being replaced by another mod's menu music. Leaving it to them. Set mainmenu_ambient_sound=false in quavivel-client.toml to stop asking for it.");
            }
            return;
        }
        // Stopped first so the ambience replaces whatever took its place instead of queuing behind
        // it.
        manager.m_120186_();
        manager.m_120184_(ambient);
    }
}
