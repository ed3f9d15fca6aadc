/*
 * Declares the Ben10 creative tab through a deferred register keyed by the mod id; the tab is
 * built lazily, only when that register fires.
 */
package callaria.ben10.common.tabs;

import callaria.ben10.Ben10;
import callaria.ben10.common.items.ModItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public class ModTabs {
    /**
     * Entries here are created only after this register is added to the mod event bus; until then,
     * BEN10 has no value.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, Ben10.MOD_ID);

    /**
     * The tab's items are added by Ben10's creative-tab listener.
     */
    public static final RegistryObject<CreativeModeTab> BEN10 = CREATIVE_TABS.register("ben10", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup." + Ben10.MOD_ID))
            .m_257737_(() -> new ItemStack(ModItems.PROTOTYPE.get()))
            .m_257652_());
}
