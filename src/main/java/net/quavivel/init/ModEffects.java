package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraftforge.registries.RegistryObject;

public final class ModEffects
{
    /**
     * Aliases only; the effects are registered in V6NydoRegistries, so these fields hold no
     * registration of their own.
     */
    public static final RegistryObject AMATERASU_FLAME = V6NydoRegistries.AMATERASU_FLAME;
    public static final RegistryObject FLIGHT = V6NydoRegistries.FLIGHT;
    public static final RegistryObject PARALYSIS = V6NydoRegistries.PARALYSIS;
    public static final RegistryObject HEAVINESS = V6NydoRegistries.HEAVINESS;

    private ModEffects()
    {
    }
}
