// Stand-in for com.lowdragmc.shimmer.client.light.LightManager (Shimmer): the colored point lights, kept, not drawn.
package com.lowdragmc.shimmer.client.light;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.joml.Vector3f;

public enum LightManager {
    INSTANCE;

    private final Map<UUID, ColorPointLight> playerLights = new HashMap<>();

    /** A light that belongs to a player; a second one for the same player replaces the first. */
    public ColorPointLight addPlayerItemLight(Vector3f pos, int color, float radius, UUID playerUUID) {
        ColorPointLight light = new ColorPointLight(pos, color, radius);
        playerLights.put(playerUUID, light);
        return light;
    }
}
