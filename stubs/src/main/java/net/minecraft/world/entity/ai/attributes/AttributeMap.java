// Stand-in for net.minecraft.world.entity.ai.attributes.AttributeMap (Minecraft 1.20.1): the attribute instances of one entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        for (Attribute a : supplier.attributes()) instances.put(a, supplier.create(a));
    }

    public AttributeInstance m_22146_(Attribute attribute) { return instances.get(attribute); }
    public boolean m_22171_(Attribute attribute) { return instances.containsKey(attribute); }
    public double m_22181_(Attribute attribute) {
        AttributeInstance i = instances.get(attribute);
        if (i == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return i.m_22135_();
    }
}
