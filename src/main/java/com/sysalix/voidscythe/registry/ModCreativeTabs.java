/*
 * Declares the mod's single creative-mode tab through a deferred register keyed to the voidscythe
 * namespace; the tab itself is only built when that register fires.
 */
package com.sysalix.voidscythe.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, "voidscythe");

    /**
     * The icon and the contents are given as lambdas, so ModItems.VOID_SCYTHE.get() and the
     * legendaryWeapons() entries are resolved when the tab builds them, not while this field
     * initializes.
     */
    public static final RegistryObject<CreativeModeTab> VOID_SCYTHE_TAB = CREATIVE_MODE_TABS.register("void_scythe_tab",
            () -> CreativeModeTab.builder()
                    .m_257941_(Component.m_237115_("itemGroup.voidscythe.void_scythe_tab"))
                    .m_257737_(() -> new ItemStack(ModItems.VOID_SCYTHE.get()))
                    .m_257501_((parameters, output) -> ModItems.legendaryWeapons().forEach(item -> output.m_246326_(item.get())))
                    .m_257652_());

    private ModCreativeTabs() {
    }
}
