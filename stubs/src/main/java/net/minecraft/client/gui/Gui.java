// Stand-in for net.minecraft.client.gui.Gui (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui;

public class Gui {
}
