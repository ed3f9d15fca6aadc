// Stand-in for net.minecraft.client.gui.screens.worldselection.SelectWorldScreen (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens.worldselection;

public class SelectWorldScreen {
}
