// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.narration;

public class NarrationElementOutput {
}
