/*
 * Hooks ItemStack's static m_150942_ comparison of two stacks. It first strips empty tags from
 * both stacks in place, then forces true for matching untagged, stackable vanilla items. The tag
 * removal stays on the stacks even when the original comparison goes on to run.
 */
package com.sysalix.voidscythe.v6.mixin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ItemStack.class, remap = false)
public abstract class VanillaStackingMixin {
    @Inject(method = "m_150942_", at = @At("HEAD"), cancellable = true, remap = false)
    private static void voidscythe$canonicalizeEmptyTags(ItemStack first, ItemStack second,
                                                         CallbackInfoReturnable<Boolean> cir) {
        clearEmptyTag(first);
        clearEmptyTag(second);

        // Empty tags are dropped so they compare as absent; untagged stackable
        // vanilla items of the same kind then count as equal. Tagged items and
        // non-vanilla items keep the normal comparison.
        if (isOrdinaryVanillaStack(first) && first.m_150930_(second.m_41720_())
                && first.m_41783_() == null && second.m_41783_() == null) {
            cir.setReturnValue(true);
        }
    }

    private static void clearEmptyTag(ItemStack stack) {
        if (!stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128456_()) {
            stack.m_41751_(null);
        }
    }

    private static boolean isOrdinaryVanillaStack(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // Requires the minecraft namespace and an m_41741_ above 1; an item with no registry key
        // never counts as ordinary.
        return id != null && id.m_135827_().equals("minecraft") && stack.m_41741_() > 1;
    }
}
