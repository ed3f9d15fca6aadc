// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute (Minecraft 1.20.1): a named numeric attribute with a default and a range.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;
    private final double min, max;

    protected Attribute(String descriptionId, double defaultValue, double min, double max) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
        this.min = min;
        this.max = max;
    }

    private boolean syncable;

    public Attribute m_22084_(boolean syncable) { this.syncable = syncable; return this; }
    public double m_22082_() { return defaultValue; }
    /**
     * Clamps here, while Minecraft's base Attribute returns the value unchanged and only
     * RangedAttribute clamps.
     */
    public double m_6740_(double value) { return Double.isNaN(value) ? min : Math.max(min, Math.min(max, value)); }

    @Override public String toString() { return descriptionId; }
}
