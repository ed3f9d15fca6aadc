// Stand-in for net.minecraft.world.level.saveddata.maps.MapDecoration (Minecraft 1.20.1): a marker on a map.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION, MONUMENT;

        public byte m_77853_() { return (byte) ordinal(); }
    }
}
