/*
 * Gives the menu types quavivel names by copying typed RegistryObjects from V6NydoRegistries; the
 * registrations live there, so this class adds no menu types.
 */
package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.registries.RegistryObject;
import net.quavivel.gui.GuiJutsuPouch;
import net.quavivel.gui.GuiMedicalScroll;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.gui.GuiShinobiWallet;
import net.quavivel.gui.JutsuPackMenu;
import net.quavivel.gui.SharinganCrowMenu;

public final class ModMenus
{
    /**
     * Typed: the menus pass these to their super constructor without a cast.
     */
    public static final RegistryObject<MenuType<SharinganCrowMenu>> SHARINGAN_CROW = V6NydoRegistries.SHARINGAN_CROW_MENU;

    /**
     * Each type argument names the menu class the type creates; it must match the V6NydoRegistries
     * field's type argument, or that field must be raw, since generics don't widen.
     */
    public static final RegistryObject<MenuType<GuiMedicalScroll.Menu>> MEDICAL_SCROLL = V6NydoRegistries.MEDICAL_SCROLL_MENU;
    public static final RegistryObject<MenuType<GuiJutsuPouch.Menu>> JUTSU_POUCH = V6NydoRegistries.JUTSU_POUCH_MENU;
    public static final RegistryObject<MenuType<GuiShinobiWallet.Menu>> SHINOBI_WALLET = V6NydoRegistries.SHINOBI_WALLET_MENU;
    public static final RegistryObject<MenuType<GuiNinjaShop.Menu>> NINJA_SHOP = V6NydoRegistries.NINJA_SHOP_MENU;
    public static final RegistryObject<MenuType<JutsuPackMenu>> JUTSU_PACK = V6NydoRegistries.JUTSU_PACK_MENU;

    /**
     * Private: the class only holds static references.
     */
    private ModMenus()
    {
    }
}
