/*
 * Single armor material for the eye helmets. It gives the same durability for every slot, 3
 * defense for the helmet only and none elsewhere, no repair ingredient, toughness 1 and no
 * knockback resistance.
 */
package com.sysalix.voidscythe.v6.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum DojutsuArmorMaterial implements ArmorMaterial {
    EYE;

    @Override
    public int m_266425_(ArmorItem.Type slot) {
        // The same value is returned for every slot type; DojutsuItem uses this material only as a
        // helmet.
        return 660;
    }

    @Override
    public int m_7366_(ArmorItem.Type slot) {
        return slot == ArmorItem.Type.HELMET ? 3 : 0;
    }

    @Override
    public int m_6646_() {
        return 18;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.f_43901_;
    }

    @Override
    public String m_6082_() {
        return "voidscythe:dojutsu";
    }

    @Override
    public float m_6651_() {
        return 1.0F;
    }

    @Override
    public float m_6649_() {
        return 0.0F;
    }
}
