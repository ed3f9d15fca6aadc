/*
 * Declares the mod's five key bindings and the category that groups them, with default keys G, V,
 * Z, X and C; each binding's name follows "key.<mod id>.<action>".
 */
package callaria.ben10.client;

import callaria.ben10.Ben10;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class KeyMappings {
    /**
     * Shared by all five mappings so they are listed together.
     */
    public static final String CATEGORY = "key.categories." + Ben10.MOD_ID;

    public static final KeyMapping USE_OMNITRIX = new KeyMapping("key." + Ben10.MOD_ID + ".use_omnitrix", GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping FLY = new KeyMapping("key." + Ben10.MOD_ID + ".fly", GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping ABILITY1 = new KeyMapping("key." + Ben10.MOD_ID + ".ability1", GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping ABILITY2 = new KeyMapping("key." + Ben10.MOD_ID + ".ability2", GLFW.GLFW_KEY_X, CATEGORY);
    public static final KeyMapping ABILITY3 = new KeyMapping("key." + Ben10.MOD_ID + ".ability3", GLFW.GLFW_KEY_C, CATEGORY);
}
