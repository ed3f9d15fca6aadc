// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeModifier (Minecraft 1.20.1): a UUID-keyed change to an attribute.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    private final UUID id;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public UUID m_22209_() { return id; }
    public Operation m_22217_() { return operation; }
    public double m_22218_() { return amount; }

    @Override public boolean equals(Object o) { return o instanceof AttributeModifier m && m.id.equals(id); }
    @Override public int hashCode() { return id.hashCode(); }

    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }
}
