// Stand-in for net.minecraft.client.gui.screens.MenuScreens (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens;

public class MenuScreens {
}
