// Stand-in for net.minecraft.world.effect.MobEffect (Minecraft 1.20.1): a status effect kind, with its attribute modifiers.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private final Map<Attribute, AttributeModifier> attributeModifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }
    public boolean m_8093_() { return false; }

    /** Called every tick on which m_6584_ answers true. */
    public void m_6742_(LivingEntity entity, int amplifier) { }
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        attributeModifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), "effect modifier", amount, operation));
        return this;
    }

    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = map.m_22146_(e.getKey());
            if (inst == null) continue;
            AttributeModifier m = e.getValue();
            inst.m_22120_(m.m_22209_());
            inst.m_22118_(new AttributeModifier(m.m_22209_(), m_19481_() + " " + amplifier, m.m_22218_() * (amplifier + 1), m.m_22217_()));
        }
    }

    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : attributeModifiers.entrySet()) {
            AttributeInstance inst = map.m_22146_(e.getKey());
            if (inst != null) inst.m_22130_(e.getValue());
        }
    }

    /**
     * Reads the registry on each call and keeps slashes in the path; the game caches the id, turns
     * '/' into '.', and names an unregistered effect effect.unregistered_sadface.
     */
    public String m_19481_() {
        ResourceLocation key = ForgeRegistries.MOB_EFFECTS.getKey(this);
        if (key != null && ForgeRegistries.MOB_EFFECTS.getValue(key) == this) return "effect." + key.m_135827_() + "." + key.m_135815_();
        return "effect.unregistered";
    }

}
