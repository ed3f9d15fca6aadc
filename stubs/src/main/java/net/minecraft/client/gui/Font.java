// Stand-in for net.minecraft.client.gui.Font (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui;

public class Font {
    public static class DisplayMode { }
}
