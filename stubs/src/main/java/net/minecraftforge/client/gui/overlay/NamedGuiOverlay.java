// Stand-in for net.minecraftforge.client.gui.overlay.NamedGuiOverlay (Forge 47): an overlay with its id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {
}
