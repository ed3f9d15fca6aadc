/*
 * Builds and saves the client-side list of favorite songs and a set of named playlists, all held
 * in static state that is filled lazily on first access. ensureLoaded does the loading in a fixed
 * order. It copies dropped .ogg files into a generated resource pack with a matching sounds.json.
 * It then gathers songs from the generated list, the folder and a custom JSON config. Playlists
 * are read only after that, because a playlist keeps an id only if a loaded song has it. Each
 * public method that changes playlists notifies FavoriteMusicPlaybackManager and then rewrites the
 * playlist file. I/O and parse failures are swallowed, leaving whatever was loaded so far.
 */
package com.sysalix.voidscythe.client.music;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sysalix.voidscythe.client.music.generated.FavoriteMusicSongs;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class FavoriteMusicLibrary {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String GENERATED_PACK_NAME = "VoidScythe Favorite Music";

    /**
     * Shared song catalogue with unique ids, because every loader checks existingSongIds before
     * adding. The first source to claim an id wins, in the order generated, folder, custom.
     */
    private static final List<FavoriteSong> SONGS = new ArrayList<>();
    private static final List<Playlist> PLAYLISTS = new ArrayList<>();
    /**
     * Index into PLAYLISTS; ensurePlaylist keeps it in range, so activePlaylist can index
     * directly.
     */
    private static int activePlaylistIndex = 0;
    /**
     * Set to true before loading starts, so byId calls made during loading do not restart the
     * load.
     */
    private static boolean loaded;

    private FavoriteMusicLibrary() {
    }

    public static List<FavoriteSong> all() {
        ensureLoaded();
        // A read-only view of the shared list rather than a snapshot, so it reflects a later
        // reload.
        return Collections.unmodifiableList(SONGS);
    }

    /**
     * Resolves the active playlist's ids to songs in playlist order, skipping ids with no loaded
     * song. Returns a new list that the caller may change.
     */
    public static List<FavoriteSong> playlist() {
        ensureLoaded();
        ArrayList<FavoriteSong> songs = new ArrayList<>();
        for (String songId : activePlaylist().songIds) {
            FavoriteSong song = byId(songId);
            if (song != null) songs.add(song);
        }
        return songs;
    }

    public static String activePlaylistName() {
        ensureLoaded();
        return activePlaylist().name;
    }

    public static int activePlaylistNumber() {
        ensureLoaded();
        // One-based for display: index 0 reports 1.
        return activePlaylistIndex + 1;
    }

    public static int playlistCount() {
        ensureLoaded();
        return PLAYLISTS.size();
    }

    public static boolean inPlaylist(FavoriteSong song) {
        ensureLoaded();
        return activePlaylist().songIds.contains(song.id());
    }

    /**
     * A song already in the active playlist is removed; otherwise it is appended at the end. The
     * playback manager is told before saving, so a playlist-mode song that was just removed stops.
     */
    public static void togglePlaylist(FavoriteSong song) {
        ensureLoaded();
        Playlist playlist = activePlaylist();
        if (playlist.songIds.remove(song.id())) {
            FavoriteMusicPlaybackManager.onPlaylistChanged();
            savePlaylists();
            return;
        }
        playlist.songIds.add(song.id());
        FavoriteMusicPlaybackManager.onPlaylistChanged();
        savePlaylists();
    }

    public static void createPlaylist() {
        ensureLoaded();
        // The name uses one past the current count, e.g. with two playlists the new one is
        // "Playlist 3"; it becomes active at once.
        PLAYLISTS.add(new Playlist("Playlist " + (PLAYLISTS.size() + 1), new ArrayList<>()));
        activePlaylistIndex = PLAYLISTS.size() - 1;
        FavoriteMusicPlaybackManager.onPlaylistChanged();
        savePlaylists();
    }

    public static void nextPlaylist() {
        ensureLoaded();
        // With zero or one playlist there is nothing to switch to, so nothing is notified or
        // saved.
        if (PLAYLISTS.size() <= 1) return;
        // Wraps forward, e.g. index 2 of 3 becomes 0.
        activePlaylistIndex = (activePlaylistIndex + 1) % PLAYLISTS.size();
        FavoriteMusicPlaybackManager.onPlaylistChanged();
        savePlaylists();
    }

    public static void previousPlaylist() {
        ensureLoaded();
        if (PLAYLISTS.size() <= 1) return;
        // floorMod keeps the result non-negative: index 0 of 3 becomes 2, where plain % would give
        // -1.
        activePlaylistIndex = Math.floorMod(activePlaylistIndex - 1, PLAYLISTS.size());
        FavoriteMusicPlaybackManager.onPlaylistChanged();
        savePlaylists();
    }

    /**
     * Linear search by exact id; returns null when no song matches.
     */
    public static FavoriteSong byId(String id) {
        ensureLoaded();
        for (FavoriteSong song : SONGS) {
            if (song.id().equals(id)) return song;
        }
        return null;
    }

    /**
     * Clearing the flag makes ensureLoaded rebuild everything from disk, picking up new .ogg files
     * and config edits. The manager then stops a playlist song that no longer belongs to the
     * active playlist.
     */
    public static void reload() {
        loaded = false;
        ensureLoaded();
        FavoriteMusicPlaybackManager.onPlaylistChanged();
    }

    private static void ensureLoaded() {
        if (loaded) return;
        // Setting the flag first matters: readSongIds calls byId, which calls ensureLoaded and
        // would otherwise start a second, nested load.
        loaded = true;
        SONGS.clear();
        PLAYLISTS.clear();
        activePlaylistIndex = 0;

        syncDroppedOggFolder();
        SONGS.addAll(FavoriteMusicSongs.all());
        loadFolderSongs();
        loadCustomSongs();
        // Playlists load after all songs because readSongIds keeps only ids that byId can resolve.
        loadPlaylists();
        // Covers a missing or empty playlist file and clamps an out-of-range stored index.
        ensurePlaylist();
    }

    /**
     * Copies each dropped .ogg into the generated pack under its sanitized id. It then rewrites
     * sounds.json so each copy has a streamed entry favorite_music_user.<id> in the voidscythe
     * namespace. Any I/O failure silently aborts the rest.
     */
    private static void syncDroppedOggFolder() {
        Path sourceFolder = droppedMusicFolder();
        try {
            Files.createDirectories(sourceFolder);
            writeFolderReadme(sourceFolder.resolve("README.txt"));

            Path packFolder = generatedPackFolder();
            Path packSoundsFolder = packFolder.resolve("assets").resolve("voidscythe").resolve("sounds")
                    .resolve("favorite_music_user");
            Files.createDirectories(packSoundsFolder);
            writePackMetadata(packFolder.resolve("pack.mcmeta"));

            List<Path> oggFiles = listOggFiles(sourceFolder);
            JsonObject sounds = new JsonObject();

            for (Path source : oggFiles) {
                String id = safeFileId(source);
                Path target = packSoundsFolder.resolve(id + ".ogg");
                // REPLACE_EXISTING refreshes the copy on every sync instead of failing on a file
                // left by an earlier run.
                Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING);

                JsonObject entry = new JsonObject();
                JsonArray soundArray = new JsonArray();
                JsonObject soundObject = new JsonObject();
                soundObject.addProperty("name", "voidscythe:favorite_music_user/" + id);
                soundObject.addProperty("stream", true);
                soundArray.add(soundObject);
                entry.add("sounds", soundArray);
                // The key matches the ResourceLocation built in loadFolderSongs: "Rain Song.ogg"
                // gives key favorite_music_user.rain_song, pointing at
                // favorite_music_user/rain_song.ogg.
                sounds.add("favorite_music_user." + id, entry);
            }

            Path soundsJson = packFolder.resolve("assets").resolve("voidscythe").resolve("sounds.json");
            Files.createDirectories(soundsJson.getParent());
            // The map is written fresh each time and lists only files currently in the folder.
            try (Writer writer = Files.newBufferedWriter(soundsJson, StandardCharsets.UTF_8)) {
                GSON.toJson(sounds, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Folder songs get id "folder_" plus the sanitized name and a fixed 180-second duration, since
     * no length is read from the file.
     */
    private static void loadFolderSongs() {
        Set<String> existingIds = existingSongIds();
        for (Path file : listOggFiles(droppedMusicFolder())) {
            String baseId = safeFileId(file);
            String songId = "folder_" + baseId;
            // add returns false for an id already present, so one call both skips duplicates and
            // records new ids.
            if (existingIds.add(songId)) {
                SONGS.add(new FavoriteSong(
                        songId,
                        displayName(file),
                        new ResourceLocation("voidscythe", "favorite_music_user." + baseId),
                        180));
            }
        }
    }

    /**
     * Returns only regular files whose names end in .ogg in any letter case, sorted
     * case-insensitively by name. A missing folder or a listing error yields an empty list.
     */
    private static List<Path> listOggFiles(Path folder) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> stream = Files.list(folder)) {
            return stream
                    .filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".ogg"))
                    .sorted(Comparator.comparing(path -> path.getFileName().toString().toLowerCase(Locale.ROOT)))
                    .toList();
        } catch (IOException ignored) {
            return List.of();
        }
    }

    /**
     * A missing file gets an example template written and adds no songs on this load. A malformed
     * file or entry stops reading, but songs already added are kept.
     */
    private static void loadCustomSongs() {
        Path file = customSongsPath();
        if (!Files.exists(file)) {
            writeCustomSongsTemplate(file);
            return;
        }

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // A root without a "songs" array adds nothing.
            if (root == null || !root.has("songs") || !root.get("songs").isJsonArray()) return;

            Set<String> existingIds = existingSongIds();
            for (JsonElement element : root.getAsJsonArray("songs")) {
                FavoriteSong song = parseCustomSong(element);
                if (song != null && existingIds.add(song.id())) {
                    SONGS.add(song);
                }
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /**
     * Returns null when the element is not an object, when id or name is blank, or when
     * ResourceLocation returns null for the sound string. A missing durationSeconds defaults to
     * 180, and given values are raised to at least 1.
     */
    private static FavoriteSong parseCustomSong(JsonElement element) {
        if (!element.isJsonObject()) return null;
        JsonObject object = element.getAsJsonObject();
        String id = string(object, "id");
        String name = string(object, "name");
        String sound = string(object, "sound");
        int durationSeconds = object.has("durationSeconds")
                ? Math.max(1, object.get("durationSeconds").getAsInt())
                : 180;

        ResourceLocation resourceLocation = ResourceLocation.m_135820_(sound);
        if (id.isBlank() || name.isBlank() || resourceLocation == null) return null;
        // Lowercases the id and replaces disallowed characters, e.g. "My Tune!" becomes
        // "custom_my_tune_". The prefix keeps custom ids apart from folder_ ids.
        String safeId = "custom_" + id.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_./-]", "_");
        return new FavoriteSong(safeId, name, resourceLocation, durationSeconds);
    }

    /**
     * Reads the current layout {activePlaylist, playlists:[{name, songs}]} when present, otherwise
     * the older "playlist" array. A missing file leaves PLAYLISTS empty for ensurePlaylist to
     * fill.
     */
    private static void loadPlaylists() {
        Path file = playlistPath();
        if (!Files.exists(file)) return;

        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            if (root == null) return;

            if (root.has("playlists") && root.get("playlists").isJsonArray()) {
                // Only the lower bound is applied here; ensurePlaylist adds the upper bound once
                // all playlists are known.
                activePlaylistIndex = root.has("activePlaylist") ? Math.max(0, root.get("activePlaylist").getAsInt()) : 0;
                for (JsonElement element : root.getAsJsonArray("playlists")) {
                    Playlist playlist = parsePlaylist(element);
                    if (playlist != null) PLAYLISTS.add(playlist);
                }
                return;
            }

            // Older single-playlist format; migrate it to the multi-playlist layout
            if (root.has("playlist") && root.get("playlist").isJsonArray()) {
                PLAYLISTS.add(new Playlist("Playlist 1", readSongIds(root.getAsJsonArray("playlist"))));
                activePlaylistIndex = 0;
                // Rewrites the file at once, so the next load finds the current layout.
                savePlaylists();
            }
        } catch (IOException | RuntimeException ignored) {
        }
    }

    private static Playlist parsePlaylist(JsonElement element) {
        if (!element.isJsonObject()) return null;
        JsonObject object = element.getAsJsonObject();
        String name = string(object, "name");
        // A blank name falls back to the count of playlists accepted so far, e.g. the second valid
        // entry becomes "Playlist 2".
        if (name.isBlank()) name = "Playlist " + (PLAYLISTS.size() + 1);
        JsonArray songIds = object.has("songs") && object.get("songs").isJsonArray()
                ? object.getAsJsonArray("songs")
                : new JsonArray();
        return new Playlist(name, readSongIds(songIds));
    }

    /**
     * Drops duplicates and ids with no loaded song, keeping first-occurrence order. For example,
     * ["a","x","a","b"] with x unknown gives ["a","b"].
     */
    private static List<String> readSongIds(JsonArray songIds) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (JsonElement element : songIds) {
            String songId = element.getAsString();
            if (!ids.contains(songId) && byId(songId) != null) ids.add(songId);
        }
        return new ArrayList<>(ids);
    }

    /**
     * Writes the whole playlist set every time; ensurePlaylist first guarantees there is at least
     * one playlist to save.
     */
    private static void savePlaylists() {
        ensurePlaylist();
        Path file = playlistPath();
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            root.addProperty("activePlaylist", Math.max(0, Math.min(activePlaylistIndex, PLAYLISTS.size() - 1)));

            JsonArray playlists = new JsonArray();
            for (Playlist playlist : PLAYLISTS) {
                JsonObject object = new JsonObject();
                object.addProperty("name", playlist.name);
                JsonArray songIds = new JsonArray();
                for (String songId : playlist.songIds) {
                    songIds.add(songId);
                }
                object.add("songs", songIds);
                playlists.add(object);
            }
            root.add("playlists", playlists);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Guarantees at least one playlist and clamps the index to 0..size-1, so PLAYLISTS.get in
     * activePlaylist stays in range.
     */
    private static void ensurePlaylist() {
        if (PLAYLISTS.isEmpty()) {
            PLAYLISTS.add(new Playlist("Playlist 1", new ArrayList<>()));
            activePlaylistIndex = 0;
        }
        activePlaylistIndex = Math.max(0, Math.min(activePlaylistIndex, PLAYLISTS.size() - 1));
    }

    private static Playlist activePlaylist() {
        ensurePlaylist();
        return PLAYLISTS.get(activePlaylistIndex);
    }

    /**
     * Runs only when the file is missing, and shows the fields that parseCustomSong reads.
     */
    private static void writeCustomSongsTemplate(Path file) {
        try {
            Files.createDirectories(file.getParent());
            JsonObject root = new JsonObject();
            JsonArray songs = new JsonArray();
            JsonObject example = new JsonObject();
            example.addProperty("id", "example");
            example.addProperty("name", "Example Custom Song");
            example.addProperty("sound", "yourpack:favorite_music/example");
            example.addProperty("durationSeconds", 180);
            songs.add(example);
            root.add("songs", songs);
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                GSON.toJson(root, writer);
            }
        } catch (IOException ignored) {
        }
    }

    private static void writeFolderReadme(Path file) throws IOException {
        // Never overwrites an existing readme.
        if (Files.exists(file)) return;
        Files.writeString(file,
                """
                        Drop .ogg files in this folder, then open the Favorite Music Disc and press Reload Songs.
                        Enable the generated resource pack named "VoidScythe Favorite Music" once if Minecraft has not loaded these songs yet.
                        Folder songs use a 3:00 default duration for playlist auto-next.
                        """,
                StandardCharsets.UTF_8);
    }

    private static void writePackMetadata(Path file) throws IOException {
        JsonObject root = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "VoidScythe Favorite Music folder");
        root.add("pack", pack);
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        }
    }

    private static Set<String> existingSongIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (FavoriteSong song : SONGS) {
            ids.add(song.id());
        }
        return ids;
    }

    /**
     * Missing keys give "" and present values are trimmed. A non-primitive value makes Gson throw,
     * which the loaders' RuntimeException handlers catch.
     */
    private static String string(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsString().trim() : "";
    }

    /**
     * Strips the last ".ogg" in any case, lowercases, and maps every character outside a-z, 0-9,
     * _, . and - to _. For example, "Boss-Theme 2.OGG" becomes "boss-theme_2". The index must be
     * above 0, so a file named just ".ogg" keeps its whole name.
     */
    private static String safeFileId(Path file) {
        String filename = file.getFileName().toString();
        int extension = filename.toLowerCase(Locale.ROOT).lastIndexOf(".ogg");
        String base = extension > 0 ? filename.substring(0, extension) : filename;
        return base.toLowerCase(Locale.ROOT)
                .replaceAll("[^a-z0-9_./-]", "_")
                .replace('/', '_')
                .replace('\\', '_');
    }

    /**
     * Keeps the original case and turns _ and - into spaces, e.g. "boss_theme-2.ogg" shows as
     * "boss theme 2".
     */
    private static String displayName(Path file) {
        String filename = file.getFileName().toString();
        int extension = filename.toLowerCase(Locale.ROOT).lastIndexOf(".ogg");
        String base = extension > 0 ? filename.substring(0, extension) : filename;
        return base.replace('_', ' ').replace('-', ' ');
    }

    private static Path gameDir() {
        return Minecraft.m_91087_().f_91069_.toPath();
    }

    /**
     * All locations hang off gameDir: dropped files in favorite_music, the pack under
     * resourcepacks, and config under config/voidscythe.
     */
    private static Path droppedMusicFolder() {
        return gameDir().resolve("favorite_music");
    }

    private static Path generatedPackFolder() {
        return gameDir().resolve("resourcepacks").resolve(GENERATED_PACK_NAME);
    }

    private static Path configDir() {
        return gameDir().resolve("config").resolve("voidscythe");
    }

    private static Path customSongsPath() {
        return configDir().resolve("favorite_music_custom_songs.json");
    }

    private static Path playlistPath() {
        return configDir().resolve("favorite_music_playlist.json");
    }

    /**
     * The name is fixed, while togglePlaylist changes the songIds list in place.
     */
    private static final class Playlist {
        private final String name;
        private final List<String> songIds;

        private Playlist(String name, List<String> songIds) {
            this.name = name;
            this.songIds = songIds;
        }
    }
}
