/*
 * Gives the mod's mob effects quavivel names by copying their RegistryObjects from
 * V6NydoRegistries, so registration happens there and get() on either field returns the same
 * MobEffect.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects
{
    /**
     * Each field is RegistryObject<MobEffect>, which the compiler only accepts if the
     * V6NydoRegistries field has exactly that type argument or is raw.
     */
    public static final RegistryObject<MobEffect> AMATERASU_FLAME = V6NydoRegistries.AMATERASU_FLAME;
    public static final RegistryObject<MobEffect> FLIGHT = V6NydoRegistries.FLIGHT;
    public static final RegistryObject<MobEffect> PARALYSIS = V6NydoRegistries.PARALYSIS;
    public static final RegistryObject<MobEffect> HEAVINESS = V6NydoRegistries.HEAVINESS;
    public static final RegistryObject<MobEffect> CHAKRA_ENHANCED_STRENGTH = V6NydoRegistries.CHAKRA_ENHANCED_STRENGTH;
    public static final RegistryObject<MobEffect> CHAKRA_REGENERATION = V6NydoRegistries.CHAKRA_REGENERATION;
    public static final RegistryObject<MobEffect> CORROSION = V6NydoRegistries.CORROSION;
    public static final RegistryObject<MobEffect> FEATHER_FALLING = V6NydoRegistries.FEATHER_FALLING;
    public static final RegistryObject<MobEffect> REACH = V6NydoRegistries.REACH;

    /**
     * Private: the class only holds static references.
     */
    private ModEffects()
    {
    }
}
