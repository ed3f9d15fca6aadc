// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeSupplier (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
    public static class Builder { }
}
