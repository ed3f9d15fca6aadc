// Stand-in for net.minecraft.world.level.GameType (Minecraft 1.20.1): a player's game mode.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL(0, "survival"),
    CREATIVE(1, "creative"),
    ADVENTURE(2, "adventure"),
    SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) { this.id = id; this.name = name; }

    public int m_46392_() { return id; }
    public String m_46405_() { return name; }
    public static GameType m_46393_(int id) {
        for (GameType t : values()) if (t.id == id) return t;
        return SURVIVAL;
    }

    public static GameType m_46402_(String name, GameType fallback) {
        for (GameType t : values()) if (t.name.equals(name)) return t;
        return fallback;
    }

    /** Sets the abilities this mode gives. */
    public void m_46398_(Abilities abilities) {
        abilities.f_35936_ = this == CREATIVE || this == SPECTATOR;
        abilities.f_35937_ = this == CREATIVE;
        abilities.f_35934_ = this == CREATIVE || this == SPECTATOR;
        // For spectators f_35935_ keeps its value here, while vanilla turns it on.
        if (!abilities.f_35936_) abilities.f_35935_ = false;
        abilities.f_35938_ = this != ADVENTURE && this != SPECTATOR;
    }
}
