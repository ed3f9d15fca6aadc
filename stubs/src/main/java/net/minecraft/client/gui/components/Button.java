// Stand-in for net.minecraft.client.gui.components.Button (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.components;

public class Button {
    public static class OnPress { }
}
