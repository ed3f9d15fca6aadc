/*
 * Armor materials as enum constants, each giving per-slot durability, per-slot defense,
 * enchantability, equip sound, toughness, knockback resistance and a repair ingredient. Durability
 * for a piece is the shared per-slot base in HEALTH_PER_SLOT times the constant's multiplier.
 * Defense comes from a per-constant map filled by the constructor. The game queries these through
 * the ArmorMaterial overrides by ArmorItem.Type, which each lookup turns into an EquipmentSlot.
 */
package com.sysalix.voidscythe.item;

import java.util.EnumMap;
import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum ReawakenArmorMaterials implements ArmorMaterial {


    /**
     * Example: multiplier 37 gives boots 13×37=481, leggings 555, chestplate 592 and helmet 407
     * durability, with defense 3/8/6/3 in that slot order.
     */
    SLIME_SWORD(
            "voidscythe:slime_sword",
            37,
            3,
            8,
            6,
            3,
            15,
            SoundEvents.f_11679_,
            3.0f,
            0.10f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),
    /**
     * Helmet defense is 0 here, as it is for GILGAMESH.
     */
    VERGIL(
            "voidscythe:vergil",
            42,
            4,
            8,
            10,
            0,
            24,
            SoundEvents.f_11679_,
            3.2f,
            0.12f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),

    GILGAMESH(
            "voidscythe:gilgamesh",
            44,
            4,
            8,
            10,
            0,
            24,
            SoundEvents.f_11676_,
            3.4f,
            0.14f,
            () -> Ingredient.m_43929_(Items.f_42417_, Items.f_42418_)
    ),

    SPEED_VIZARD(
            "voidscythe:speed_vizard",
            38,
            4,
            8,
            9,
            4,
            22,
            SoundEvents.f_11679_,
            3.0f,
            0.10f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),

    BANKAI_ICHIGO(
            "voidscythe:bankai_ichigo",
            40,
            4,
            8,
            10,
            4,
            24,
            SoundEvents.f_11679_,
            3.2f,
            0.12f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),

    /**
     * Lowest multiplier and toughness in the set: chestplate durability is 16×28=448, and
     * knockback resistance is 0.04.
     */
    SHINIGAMI(
            "voidscythe:shinigami",
            28,
            3,
            6,
            7,
            3,
            18,
            SoundEvents.f_11678_,
            1.8f,
            0.04f,
            () -> Ingredient.m_43929_(Items.f_41938_)
    ),

    DANGAI(
            "voidscythe:dangai",
            46,
            5,
            9,
            11,
            5,
            26,
            SoundEvents.f_11679_,
            3.6f,
            0.16f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),

    MUGETSU(
            "voidscythe:mugetsu",
            50,
            5,
            10,
            12,
            5,
            28,
            SoundEvents.f_11679_,
            4.0f,
            0.18f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),
    HYORINMARU(
            "voidscythe:hyorinmaru_wings",
            42,
            4,
            8,
            10,
            4,
            24,
            SoundEvents.f_11673_,
            3.2f,
            0.12f,
            () -> Ingredient.m_43929_(Items.f_42363_, Items.f_42418_)
    ),
    LOS_LOBOS(
            "voidscythe:los_lobos_outfit",
            42,
            4,
            8,
            10,
            4,
            24,
            SoundEvents.f_11678_,
            3.0f,
            0.10f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    ),
    /**
     * Same defense spread as MUGETSU but a higher multiplier and enchantability: chestplate
     * durability is 16×55=880.
     */
    YUJI_ITADORI(
            "voidscythe:yuji_itadori",
            55,
            5,
            10,
            12,
            5,
            30,
            SoundEvents.f_11679_,
            4.0f,
            0.18f,
            () -> Ingredient.m_43929_(Items.f_42418_)
    );

    /**
     * Base durability per slot, shared by all constants; it is filled in the static block before
     * any durability query can run.
     */
    private static final EnumMap<EquipmentSlot, Integer> HEALTH_PER_SLOT = new EnumMap<>(EquipmentSlot.class);

    static {
        HEALTH_PER_SLOT.put(EquipmentSlot.FEET, 13);
        HEALTH_PER_SLOT.put(EquipmentSlot.LEGS, 15);
        HEALTH_PER_SLOT.put(EquipmentSlot.CHEST, 16);
        HEALTH_PER_SLOT.put(EquipmentSlot.HEAD, 11);
    }

    private final String name;
    private final int durabilityMultiplier;
    /**
     * Filled in the constructor for all four armor slots, so defense lookups for those slots never
     * find a missing entry.
     */
    private final EnumMap<EquipmentSlot, Integer> defense;
    private final int enchantmentValue;
    private final SoundEvent equipSound;
    private final float toughness;
    private final float knockbackResistance;
    /**
     * Called on each repair-ingredient query, so the Ingredient is built then, not at enum
     * initialization.
     */
    private final Supplier<Ingredient> repairIngredient;

    /**
     * Defense arguments are positional in the order boots, leggings, chestplate, helmet; swapping
     * two moves that defense to the wrong piece.
     */
    ReawakenArmorMaterials(
            String name,
            int durabilityMultiplier,
            int bootsDefense,
            int leggingsDefense,
            int chestplateDefense,
            int helmetDefense,
            int enchantmentValue,
            SoundEvent equipSound,
            float toughness,
            float knockbackResistance,
            Supplier<Ingredient> repairIngredient
    ) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.defense = new EnumMap<>(EquipmentSlot.class);
        this.defense.put(EquipmentSlot.FEET, bootsDefense);
        this.defense.put(EquipmentSlot.LEGS, leggingsDefense);
        this.defense.put(EquipmentSlot.CHEST, chestplateDefense);
        this.defense.put(EquipmentSlot.HEAD, helmetDefense);
        this.enchantmentValue = enchantmentValue;
        this.equipSound = equipSound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
        this.repairIngredient = repairIngredient;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // Unboxes the map value, so a slot with no entry in HEALTH_PER_SLOT would throw a
        // NullPointerException; all four armor slots are present.
        return HEALTH_PER_SLOT.get(type.m_266308_()) * this.durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Returns the value stored for the slot by the constructor.
        return this.defense.get(type.m_266308_());
    }

    @Override
    public int m_6646_() {
        return this.enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return this.equipSound;
    }

    @Override
    public Ingredient m_6230_() {
        return this.repairIngredient.get();
    }

    @Override
    public String m_6082_() {
        return this.name;
    }

    @Override
    public float m_6651_() {
        return this.toughness;
    }

    @Override
    public float m_6649_() {
        return this.knockbackResistance;
    }
}
