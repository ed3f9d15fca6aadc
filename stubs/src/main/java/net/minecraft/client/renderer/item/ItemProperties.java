// Stand-in for net.minecraft.client.renderer.item.ItemProperties (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.item;

public class ItemProperties {
}
