// Stand-in for net.minecraftforge.client.gui.overlay.ForgeGui (Forge 47): the HUD that draws the overlays (client
// only; nothing is drawn).
package net.minecraftforge.client.gui.overlay;

/**
 * Empty here; Forge's extends Gui.
 */
public class ForgeGui {
}
