// Stand-in for net.minecraftforge.fml.loading.FMLPaths (Forge 47): game folders, here under ./run.
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /**
     * Each call rereads forge.standin.gamedir and creates the folder, unlike Forge.
     */
    public Path get() {
        Path p = Paths.get(System.getProperty("forge.standin.gamedir", "run")).toAbsolutePath().normalize().resolve(relative);
        try {
            Files.createDirectories(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }
}
