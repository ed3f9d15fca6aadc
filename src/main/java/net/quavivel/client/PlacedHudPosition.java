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
 * Screen position of one HUD element, once the player has placed it in the HUD editor. While unplaced
 * the overlay uses its own default anchor, which follows the screen size. Kept in config/<file>; read
 * once on first use, written by save().
 */
public final class PlacedHudPosition {
    /**
     * Each instance owns one file, and the file is read only through this instance.
     */
    private final String fileName;
    private final String what;
    private boolean placed;
    /**
     * x and y mean something only while placed is true.
     */
    private int x;
    private int y;
    private boolean loaded;

    /** {@code what} names the element in the log, e.g. "stamina bar". */
    public PlacedHudPosition(String fileName, String what) {
        this.fileName = fileName;
        this.what = what;
    }

    public boolean isPlaced() {
        load();
        return placed;
    }

    public int x() {
        load();
        return x;
    }

    public int y() {
        load();
        return y;
    }

    /** Placing the element fixes it at this position from now on. */
    public void set(int newX, int newY) {
        // Does not write the file; call save() to keep it.
        load();
        placed = true;
        x = newX;
        y = newY;
    }

    /** Back to the overlay's default anchor. */
    public void reset() {
        load();
        placed = false;
        // Zeroed so a later save writes a neutral position alongside placed=false.
        x = 0;
        y = 0;
    }

    public void save() {
        load();
        Properties props = new Properties();
        props.setProperty("placed", Boolean.toString(placed));
        props.setProperty("x", Integer.toString(x));
        props.setProperty("y", Integer.toString(y));
        // A failed write is only logged; the in-memory position is kept.
        try (Writer out = Files.newBufferedWriter(file())) {
            props.store(out, what);
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not save the " + what + " position", e);
        }
    }

    private void load() {
        if (loaded) {
            return;
        }
        // Set before reading, so a failed read is not retried and the element stays unplaced.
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
            // A missing "placed" key leaves the element unplaced, even if x and y are present.
            placed = Boolean.parseBoolean(props.getProperty("placed", "false").trim());
        } catch (IOException | RuntimeException e) {
            Quavivel.LOGGER.warn("Could not read the " + what + " position; using the default", e);
            placed = false;
            x = 0;
            y = 0;
        }
    }

    private Path file() {
        return FMLPaths.CONFIGDIR.get().resolve(fileName);
    }
}
