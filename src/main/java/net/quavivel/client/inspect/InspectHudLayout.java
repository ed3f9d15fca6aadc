package net.quavivel.client.inspect;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraftforge.fml.loading.FMLPaths;
import net.quavivel.Quavivel;

/**
 * Screen position of the target inspect panel, once the player has placed it in the HUD editor. While unplaced
 * the overlay uses its own default anchor, which follows the screen size. Kept in
 * config/quavivel_inspect_hud.properties; read once on first use, written by save().
 */
public final class InspectHudLayout {
    private static boolean placed;
    private static int x;
    private static int y;
    private static boolean loaded;

    private InspectHudLayout() {
    }

    public static boolean isPlaced() {
        load();
        return placed;
    }

    public static int x() {
        load();
        return x;
    }

    public static int y() {
        load();
        return y;
    }

    /** Placing the element fixes it at this position from now on. */
    public static void set(int newX, int newY) {
        load();
        placed = true;
        x = newX;
        y = newY;
    }

    /** Back to the overlay's default anchor. */
    public static void reset() {
        load();
        placed = false;
        x = 0;
        y = 0;
    }

    public static void save() {
        load();
        Properties props = new Properties();
        props.setProperty("placed", Boolean.toString(placed));
        props.setProperty("x", Integer.toString(x));
        props.setProperty("y", Integer.toString(y));
        try (Writer out = Files.newBufferedWriter(file())) {
            props.store(out, "InspectHudLayout");
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not save the target inspect panel position", e);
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
            x = Integer.parseInt(props.getProperty("x", "0").trim());
            y = Integer.parseInt(props.getProperty("y", "0").trim());
            placed = Boolean.parseBoolean(props.getProperty("placed", "false").trim());
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not read the target inspect panel position; using the default", e);
            placed = false;
            x = 0;
            y = 0;
        }
    }

    private static Path file() {
        return FMLPaths.CONFIGDIR.get().resolve("quavivel_inspect_hud.properties");
    }
}
