// Stand-in for net.minecraft.client.model.geom.ModelLayers (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model.geom;

public class ModelLayers {
}
