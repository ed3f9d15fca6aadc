/*
 * Declares the mod's four key bindings, with defaults V, B, F and left Alt, under one shared
 * category; this class only constructs them and neither registers nor polls them.
 */
package com.sysalix.voidscythe.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ModKeyMappings {
    /**
     * All four mappings take this same category key, so they are grouped together.
     */
    public static final String CATEGORY = "key.categories.voidscythe";
    public static final KeyMapping PRIMARY_ABILITY = new KeyMapping("key.voidscythe.primary_ability", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);
    public static final KeyMapping SECONDARY_ABILITY = new KeyMapping("key.voidscythe.secondary_ability", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);
    public static final KeyMapping SWAP_ABILITY = new KeyMapping("key.voidscythe.swap_ability", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F, CATEGORY);
    public static final KeyMapping ABILITY_WHEEL = new KeyMapping("key.voidscythe.ability_wheel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);

    private ModKeyMappings() {
    }
}
