/*
 * Holds the HUD origin and the cinematic HUD switch as static state, backed by a properties file
 * in the config folder. Every accessor calls load() first, so the file is read lazily on first
 * access and never again. set() and reset() change only memory and need a later save(), while
 * toggleHudsEnabled() writes to disk at once.
 */
package net.quavivel.client;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;
import net.quavivel.Quavivel;

/**
 * Screen position of the chakra/health HUD and the cinematic switch that hides every ninja HUD.
 * Kept in config/quavivel_ninja_hud.properties; read once on first use, written by save().
 */
public final class NinjaHudLayout {
    /** Default origin, the top-left corner the HUD used before it could be moved. */
    private static final int DEFAULT_X = 5;
    private static final int DEFAULT_Y = 5;

    private static int x = DEFAULT_X;
    private static int y = DEFAULT_Y;
    private static boolean hudsEnabled = true;
    /**
     * Set before the read starts, so a failed read is not retried and the defaults stay in place.
     */
    private static boolean loaded;

    private NinjaHudLayout() {
    }

    public static int x() {
        load();
        return x;
    }

    public static int y() {
        load();
        return y;
    }

    public static void set(int newX, int newY) {
        load();
        x = newX;
        y = newY;
    }

    public static void reset() {
        set(DEFAULT_X, DEFAULT_Y);
    }

    public static boolean areHudsEnabled() {
        load();
        return hudsEnabled;
    }

    /** Flips between normal and cinematic mode and keeps the choice at once. */
    public static void toggleHudsEnabled() {
        load();
        hudsEnabled = !hudsEnabled;
        save();
    }

    public static void save() {
        // Loading first keeps a save made before any read from writing defaults over values still
        // in the file.
        load();
        Properties props = new Properties();
        props.setProperty("x", Integer.toString(x));
        props.setProperty("y", Integer.toString(y));
        props.setProperty("hudsEnabled", Boolean.toString(hudsEnabled));
        try (Writer out = Files.newBufferedWriter(file())) {
            props.store(out, "Ninja HUD layout");
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not save the ninja HUD layout", e);
        }
    }

    private static void load() {
        if (loaded) {
            return;
        }
        loaded = true;
        try {
            Path file = file();
            if (!Files.isRegularFile(file)) {
                return;
            }
            Properties props = new Properties();
            try (Reader in = Files.newBufferedReader(file)) {
                props.load(in);
            }
            // A missing key falls back to its default; a malformed number throws and lands in the
            // catch below.
            x = Integer.parseInt(props.getProperty("x", Integer.toString(DEFAULT_X)).trim());
            y = Integer.parseInt(props.getProperty("y", Integer.toString(DEFAULT_Y)).trim());
            hudsEnabled = Boolean.parseBoolean(props.getProperty("hudsEnabled", "true").trim());
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not read the ninja HUD layout; using defaults", e);
            // One bad value resets all three settings, not just the one that failed to parse.
            x = DEFAULT_X;
            y = DEFAULT_Y;
            hudsEnabled = true;
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("quavivel_ninja_hud.properties");
    }
}
