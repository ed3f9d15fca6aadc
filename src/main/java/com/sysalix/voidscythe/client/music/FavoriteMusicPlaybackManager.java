/*
 * Plays one favorite song at a time and moves to the next song on its own. Static state holds the
 * current song, its sound instance and a tick countdown taken from the song's declared duration.
 * tick counts down once per call; when it reaches zero in playlist mode, it starts the next entry
 * of FavoriteMusicLibrary's active playlist. Manual next, previous and shuffle use the active
 * playlist when it has songs, and the caller's list otherwise. The library calls onPlaylistChanged
 * after playlist edits and reloads.
 */
package com.sysalix.voidscythe.client.music;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class FavoriteMusicPlaybackManager {
    private static final Random RANDOM = new Random();
    private static FavoriteSong currentSong;
    private static SoundInstance currentSound;
    private static int remainingTicks;
    /**
     * The loop setting survives stop, unlike playlistMode.
     */
    private static boolean loop;
    /**
     * True only for songs started from the playlist. It decides whether a finished song advances
     * and whether playlist edits can stop it.
     */
    private static boolean playlistMode;

    private FavoriteMusicPlaybackManager() {
    }

    public static void play(FavoriteSong song) {
        play(song, false);
    }

    public static void playFromPlaylist(FavoriteSong song) {
        play(song, true);
    }

    private static void play(FavoriteSong song, boolean fromPlaylist) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The previous tracked sound is stopped first, since only one sound is held in
        // currentSound for stop to halt later.
        stop();
        playlistMode = fromPlaylist;
        currentSong = song;
        // Non-positional (Attenuation.NONE) at volume and pitch 1.0 on the records channel.
        currentSound = new SimpleSoundInstance(
                song.sound(),
                SoundSource.RECORDS,
                1.0F,
                1.0F,
                RandomSource.m_216327_(),
                false,
                0,
                SoundInstance.Attenuation.NONE,
                0.0D,
                0.0D,
                0.0D,
                true);
        // Song length in ticks plus one second of slack before auto-advancing
        remainingTicks = Math.max(20, song.durationSeconds() * 20 + 20);
        minecraft.m_91397_().m_120186_();
        minecraft.m_91106_().m_120367_(currentSound);
    }

    public static void stop() {
        if (currentSound != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(currentSound);
        }
        currentSound = null;
        currentSong = null;
        remainingTicks = 0;
        playlistMode = false;
    }

    public static FavoriteSong currentSong() {
        return currentSong;
    }

    public static boolean isPlaying(FavoriteSong song) {
        return currentSong != null && currentSong.id().equals(song.id());
    }

    public static boolean isLooping() {
        return loop;
    }

    public static void toggleLoop() {
        loop = !loop;
    }

    public static void playNext(List<FavoriteSong> songs) {
        List<FavoriteSong> activeSongs = queueFor(songs);
        if (activeSongs.isEmpty()) return;
        int index = currentIndex(activeSongs);
        // -1 (nothing playing, or the current song is not in the queue) starts at the first song;
        // otherwise it wraps, e.g. index 2 of 3 goes to 0. The flag is true exactly when queueFor
        // picked the playlist.
        play(activeSongs.get(index < 0 ? 0 : (index + 1) % activeSongs.size()), !FavoriteMusicLibrary.playlist().isEmpty());
    }

    public static void playPrevious(List<FavoriteSong> songs) {
        List<FavoriteSong> activeSongs = queueFor(songs);
        if (activeSongs.isEmpty()) return;
        int index = currentIndex(activeSongs);
        // -1 starts at the last song; index 0 of 3 wraps to 2.
        play(activeSongs.get(index < 0 ? activeSongs.size() - 1 : Math.floorMod(index - 1, activeSongs.size())), !FavoriteMusicLibrary.playlist().isEmpty());
    }

    public static void shuffle(List<FavoriteSong> songs) {
        List<FavoriteSong> activeSongs = queueFor(songs);
        if (activeSongs.isEmpty()) return;
        play(activeSongs.get(RANDOM.nextInt(activeSongs.size())), !FavoriteMusicLibrary.playlist().isEmpty());
    }

    public static void onPlaylistChanged() {
        // Plain plays are never stopped here. A playlist song stops once it is no longer in the
        // active playlist, including after a playlist switch.
        if (playlistMode && currentSong != null && !FavoriteMusicLibrary.inPlaylist(currentSong)) {
            stop();
        }
    }

    /**
     * Counts down one per call, e.g. a 180-second song starts at 3620 and ends on the 3620th call.
     */
    public static void tick() {
        if (currentSong == null || currentSound == null) return;
        remainingTicks--;
        if (remainingTicks <= 0) {
            advanceAfterSongEnd();
        }
    }

    /**
     * Songs outside playlist mode just stop. In playlist mode the next entry plays, and past the
     * end it wraps to the first only when loop is on. A current song missing from the playlist
     * restarts at index 0.
     */
    private static void advanceAfterSongEnd() {
        if (!playlistMode) {
            stop();
            return;
        }

        List<FavoriteSong> songs = FavoriteMusicLibrary.playlist();
        if (songs.isEmpty()) {
            stop();
            return;
        }

        int index = currentIndex(songs);
        int nextIndex = index < 0 ? 0 : index + 1;
        if (nextIndex >= songs.size()) {
            if (!loop) {
                stop();
                return;
            }
            nextIndex = 0;
        }
        play(songs.get(nextIndex), true);
    }

    private static List<FavoriteSong> queueFor(List<FavoriteSong> songs) {
        List<FavoriteSong> playlist = FavoriteMusicLibrary.playlist();
        return playlist.isEmpty() ? songs : playlist;
    }

    /**
     * Matches by id, returning -1 when nothing is playing or the song is absent.
     */
    private static int currentIndex(List<FavoriteSong> songs) {
        if (currentSong == null) return -1;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).id().equals(currentSong.id())) return i;
        }
        return -1;
    }
}
