// Stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay (Forge 47): ids of the vanilla HUD parts.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * Only eight of Forge's vanilla overlay ids are kept.
 */
public enum VanillaGuiOverlay {
    VIGNETTE("vignette"), CROSSHAIR("crosshair"), HOTBAR("hotbar"), PLAYER_HEALTH("player_health"),
    ARMOR_LEVEL("armor_level"), FOOD_LEVEL("food_level"), MOUNT_HEALTH("mount_health"), EXPERIENCE_BAR("experience_bar");

    private final ResourceLocation id;

    VanillaGuiOverlay(String id) {
        this.id = new ResourceLocation("minecraft", id);
    }

    public ResourceLocation id() { return id; }
}
