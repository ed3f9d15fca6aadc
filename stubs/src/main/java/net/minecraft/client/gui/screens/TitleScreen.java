// Stand-in for net.minecraft.client.gui.screens.TitleScreen (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens;

public class TitleScreen {
}
