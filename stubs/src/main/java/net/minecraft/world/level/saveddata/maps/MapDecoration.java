// Stand-in for net.minecraft.world.level.saveddata.maps.MapDecoration (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public static class Type { }
}
