// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
    public static class Operation { }
}
