package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities
{
    /**
     * Alias of the shared registry entry; nothing is registered here.
     */
    public static final RegistryObject AMATERASU_BLOCK = V6NydoRegistries.AMATERASU_BLOCK_ENTITY;

    private ModBlockEntities()
    {
    }
}
