// Stand-in for net.minecraftforge.client.gui.overlay.IGuiOverlay (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.gui.overlay;

public interface IGuiOverlay {
}
