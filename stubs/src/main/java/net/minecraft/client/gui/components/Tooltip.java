// Stand-in for net.minecraft.client.gui.components.Tooltip (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.components;

public class Tooltip {
}
