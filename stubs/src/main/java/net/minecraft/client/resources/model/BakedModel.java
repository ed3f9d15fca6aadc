// Stand-in for net.minecraft.client.resources.model.BakedModel (Minecraft 1.20.1): a baked item/block model.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
