package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraftforge.registries.RegistryObject;

public final class ModMenus
{
    /**
     * Raw types; callers cast to the concrete menu type themselves.
     */
    public static final RegistryObject SHARINGAN_CROW = V6NydoRegistries.SHARINGAN_CROW_MENU;

    public static final RegistryObject MEDICAL_SCROLL = V6NydoRegistries.MEDICAL_SCROLL_MENU;

    private ModMenus()
    {
    }
}
