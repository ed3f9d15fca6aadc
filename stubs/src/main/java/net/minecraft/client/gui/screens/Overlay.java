// Stand-in for net.minecraft.client.gui.screens.Overlay (Minecraft 1.20.1): a loading overlay; none is ever shown here.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
