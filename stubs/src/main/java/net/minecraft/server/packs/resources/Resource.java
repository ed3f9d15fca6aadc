// Stand-in for net.minecraft.server.packs.resources.Resource (Minecraft 1.20.1): one resource file.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only an opener; the game's Resource also records its pack.
 */
public class Resource {
    private final IoSupplier opener;

    public Resource(IoSupplier opener) { this.opener = opener; }

    public InputStream m_215507_() throws IOException { return opener.get(); }

    @FunctionalInterface
    public interface IoSupplier { InputStream get() throws IOException; }
}
