// Stand-in for net.minecraft.client.resources.DefaultPlayerSkin (Minecraft 1.20.1): the default skin and arm model picked from a player's UUID.
package net.minecraft.client.resources;

import java.util.UUID;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private static int index(UUID uuid) {
        return Math.floorMod(uuid.hashCode(), NAMES.length * 2);
    }

    /** getDefaultSkin */
    public static ResourceLocation m_118627_(UUID uuid) {
        int i = index(uuid);
        String model = i < NAMES.length ? "slim" : "wide";
        return new ResourceLocation("minecraft", "textures/entity/player/" + model + "/" + NAMES[i % NAMES.length] + ".png");
    }

    /** getSkinModelName */
    public static String m_118629_(UUID uuid) {
        return index(uuid) < NAMES.length ? "slim" : "default";
    }
}
