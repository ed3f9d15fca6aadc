// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (Minecraft 1.20.1): receives narration text; no narrator runs here.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
