// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.gui.overlay;

public class ForgeGui {
}
