// Stand-in for net.minecraft.world.item.ArmorMaterials (Minecraft 1.20.1): vanilla armour materials the mod uses,
// with vanilla durability multipliers, defence per piece, toughness and knockback resistance.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.crafting.Ingredient;

public enum ArmorMaterials implements ArmorMaterial {
    LEATHER("leather", 5, new int[] { 1, 2, 3, 1 }, 15, 0.0F, 0.0F),
    NETHERITE("netherite", 37, new int[] { 3, 6, 8, 3 }, 15, 3.0F, 0.1F);

    private static final int[] HEALTH_PER_SLOT = { 11, 16, 15, 13 };

    private final String name;
    private final int durabilityMultiplier;
    private final int[] protection; // boots, leggings, chestplate, helmet
    private final int enchantmentValue;
    private final float toughness;
    private final float knockbackResistance;

    ArmorMaterials(String name, int durabilityMultiplier, int[] protection, int enchantmentValue, float toughness, float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.protection = protection;
        this.enchantmentValue = enchantmentValue;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    private static int index(ArmorItem.Type type) {
        return switch (type) { case BOOTS -> 0; case LEGGINGS -> 1; case CHESTPLATE -> 2; case HELMET -> 3; };
    }

    /**
     * Durability is a per-piece base times the multiplier. Here that base is boots 11, leggings
     * 16, chestplate 15 and helmet 13 (netherite boots 11 × 37 = 407), whereas vanilla uses boots
     * 13, leggings 15, chestplate 16 and helmet 11.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return HEALTH_PER_SLOT[index(type)] * durabilityMultiplier; }
    @Override public int m_7366_(ArmorItem.Type type) { return protection[index(type)]; }
    @Override public int m_6646_() { return enchantmentValue; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    @Override public Ingredient m_6230_() { return Ingredient.f_43901_; }
    @Override public String m_6082_() { return name; }
    @Override public float m_6651_() { return toughness; }
    @Override public float m_6649_() { return knockbackResistance; }
}
