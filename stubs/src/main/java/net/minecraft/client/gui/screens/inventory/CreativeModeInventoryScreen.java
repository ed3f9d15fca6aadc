// Stand-in for net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens.inventory;

public class CreativeModeInventoryScreen {
    public static class ItemPickerMenu { }
}
