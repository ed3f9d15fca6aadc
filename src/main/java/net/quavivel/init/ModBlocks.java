package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks
{
    /**
     * Both fields only re-expose entries registered in V6NydoRegistries.
     */
    public static final RegistryObject AMATERASU_BLOCK = V6NydoRegistries.AMATERASU_BLOCK;
    public static final RegistryObject KAMUI_BLOCK = V6NydoRegistries.KAMUI_BLOCK;

    private ModBlocks()
    {
    }
}
