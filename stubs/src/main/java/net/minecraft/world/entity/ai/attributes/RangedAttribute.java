// Stand-in for net.minecraft.world.entity.ai.attributes.RangedAttribute (Minecraft 1.20.1): an attribute clamped to [min, max].
package net.minecraft.world.entity.ai.attributes;

public class RangedAttribute extends Attribute {
    public RangedAttribute(String descriptionId, double defaultValue, double min, double max) {
        super(descriptionId, defaultValue, min, max);
    }
}
