/*
 * Mixin accessor for CreativeModeInventoryScreen's static selectedTab field. Mixin replaces the
 * body when it is applied, so the AssertionError only signals that the accessor was not applied.
 */
package net.quavivel.mixin;

import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(CreativeModeInventoryScreen.class)
public interface CreativeModeInventoryScreenAccessor {
    @Accessor("selectedTab")
    static CreativeModeTab nydo$getSelectedTab() {
        throw new AssertionError();
    }
}
