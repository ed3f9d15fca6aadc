// Stand-in for net.minecraft.world.level.storage.LevelResource (Minecraft 1.20.1): a named place in a world folder.
package net.minecraft.world.level.storage;

public class LevelResource {
    /** The world folder itself. */
    public static final LevelResource f_78182_ = new LevelResource(".");

    private final String id;

    private LevelResource(String id) { this.id = id; }

    public String m_78187_() { return id; }
}
