/*
 * Gives the gilgamesh armor pieces among BleachArmorItem instances the expansion armor renderer in
 * place of the item's own client setup.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.item.BleachArmorItem;
import com.sysalix.voidscythe.v6.client.GilgameshExpansionArmorRenderer;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BleachArmorItem.class)
public abstract class GilgameshArmorVisualMixin {

    @Inject(method = "initializeClient", at = @At("HEAD"), cancellable = true, remap = false)
    private void voidscythe$useExpansionArmor(Consumer<IClientItemExtensions> consumer, CallbackInfo ci) {
        // The item's registry key decides. Only ids in the "voidscythe" namespace whose path
        // starts with "gilgamesh_armor_" are redirected, for example a path of
        // gilgamesh_armor_helmet. Every other BleachArmorItem falls through to its own
        // initializeClient.
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_((Item)(Object)this);
        if (id != null && id.m_135827_().equals("voidscythe") && id.m_135815_().startsWith("gilgamesh_armor_")) {
            GilgameshExpansionArmorRenderer.accept(consumer);
            // Cancelling after GilgameshExpansionArmorRenderer.accept keeps the original method
            // from also handing its extension to the same consumer.
            ci.cancel();
        }
    }
}
