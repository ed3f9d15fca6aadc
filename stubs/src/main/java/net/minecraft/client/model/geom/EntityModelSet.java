// Stand-in for net.minecraft.client.model.geom.EntityModelSet (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
