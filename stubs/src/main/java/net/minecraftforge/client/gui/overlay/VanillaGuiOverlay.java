// Stand-in for net.minecraftforge.client.gui.overlay.VanillaGuiOverlay (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.gui.overlay;

public class VanillaGuiOverlay {
}
