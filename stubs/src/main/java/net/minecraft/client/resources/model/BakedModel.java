// Stand-in for net.minecraft.client.resources.model.BakedModel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.resources.model;

public class BakedModel {
}
