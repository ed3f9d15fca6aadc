// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeInstance (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
