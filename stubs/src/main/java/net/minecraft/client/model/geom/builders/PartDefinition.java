// Stand-in for net.minecraft.client.model.geom.builders.PartDefinition (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model.geom.builders;

public class PartDefinition {
}
