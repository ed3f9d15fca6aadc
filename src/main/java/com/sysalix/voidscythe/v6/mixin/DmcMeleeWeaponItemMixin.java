/*
 * Replaces the ability list of the Yamato, Rebellion and Dante devil sword items with the move
 * tables in DmcExpandedMoves. Each hook first calls moves(stack). An empty array means the item is
 * none of these, and the hook returns without a value so the original method runs. The selected
 * index lives in the stack's tag under selectionTag and is wrapped with floorMod on each read, so
 * count, name, selection, cycling and primary use agree on one index. Primary use passes the move
 * to DmcExpandedMoves.execute, except for Yamato indices below 11.
 */
package com.sysalix.voidscythe.v6.mixin;

import com.sysalix.voidscythe.item.DmcMeleeWeaponItem;
import com.sysalix.voidscythe.v6.system.DmcExpandedMoves;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = DmcMeleeWeaponItem.class, remap = false)
public abstract class DmcMeleeWeaponItemMixin {

    /**
     * Returns the registry path only for items in the "voidscythe" namespace. Unregistered or
     * foreign items give "", which matches none of the ids checked in moves.
     */
    private static String id(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return key != null && key.m_135827_().equals("voidscythe") ? key.m_135815_() : "";
    }

    private static String[] moves(ItemStack stack) {
        String id = id(stack);
        if (id.equals("yamato_sword")) return DmcExpandedMoves.YAMATO;
        if (id.equals("rebellion_sword")) return DmcExpandedMoves.REBELLION;
        // The Dante sword picks its table from the boolean DanteSdtMoves tag. Flipping that tag
        // switches between SDT and DSD while the stored index stays put and is rewrapped to the
        // new table's length.
        if (id.equals("devil_sword_dante_sword")) {
            return stack.m_41784_().m_128471_("DanteSdtMoves")
                    ? DmcExpandedMoves.SDT
                    : DmcExpandedMoves.DSD;
        }
        // An empty array is the signal every hook uses to leave the original method in charge.
        return new String[0];
    }

    /**
     * Yamato stores its index under a different tag than the other two swords.
     */
    private static String selectionTag(ItemStack stack) {
        return id(stack).equals("yamato_sword") ? "YamatoMode" : "ExpandedDmcMove";
    }

    @Inject(method = "getAbilityCount", at = @At("HEAD"), cancellable = true)
    private void voidscythe$count(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        String[] m = moves(stack); if (m.length > 0) cir.setReturnValue(m.length);
    }

    @Inject(method = "getAbilityName", at = @At("HEAD"), cancellable = true)
    private void voidscythe$name(ItemStack stack, int index, CallbackInfoReturnable<String> cir) {
        String[] m = moves(stack);
        // floorMod keeps any index in range, even a negative one: with 12 moves, an index of -1
        // maps to 11.
        if (m.length > 0) cir.setReturnValue(m[Math.floorMod(index, m.length)]);
    }

    @Inject(method = "getSelectedAbilityIndex", at = @At("HEAD"), cancellable = true)
    private void voidscythe$selected(ItemStack stack, CallbackInfoReturnable<Integer> cir) {
        String[] m = moves(stack);
        if (m.length > 0) cir.setReturnValue(Math.floorMod(stack.m_41784_().m_128451_(selectionTag(stack)), m.length));
    }

    @Inject(method = "selectAbility", at = @At("HEAD"), cancellable = true)
    private void voidscythe$select(ServerPlayer player, InteractionHand hand, ItemStack stack, int index, CallbackInfoReturnable<Boolean> cir) {
        String[] m = moves(stack);
        if (m.length == 0) return;
        // The requested index is wrapped before it is stored, so the tag never holds a value
        // outside the table.
        int selected = Math.floorMod(index, m.length);
        stack.m_41784_().m_128405_(selectionTag(stack), selected);
        player.m_5661_(Component.m_237113_(m[selected]), true);
        cir.setReturnValue(true);
    }

    @Inject(method = "useSecondary", at = @At("HEAD"), cancellable = true)
    private void voidscythe$secondary(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        String[] m = moves(stack);
        if (m.length == 0) return;
        // Cycles forward one move and wraps. With 5 moves and a stored 4, (4 + 1) % 5 gives 0.
        int selected = (Math.floorMod(stack.m_41784_().m_128451_(selectionTag(stack)), m.length) + 1) % m.length;
        stack.m_41784_().m_128405_(selectionTag(stack), selected);
        player.m_5661_(Component.m_237113_(m[selected]), true);
        cir.setReturnValue(true);
    }

    @Inject(method = "usePrimary", at = @At("HEAD"), cancellable = true)
    private void voidscythe$primary(ServerPlayer player, InteractionHand hand, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        String id = id(stack);
        String[] m = moves(stack);
        if (m.length == 0) return;
        int selected = Math.floorMod(stack.m_41784_().m_128451_(selectionTag(stack)), m.length);
        if (id.equals("yamato_sword") && selected < 11) return; // lower Yamato modes fall through to the original method

        // When player.m_36335_().m_41519_ is true for the stack's item, the use fails with false
        // and execute is not called.
        if (player.m_36335_().m_41519_(stack.m_41720_())) {
            cir.setReturnValue(false);
            return;
        }

        // The id and the wrapped index go to execute together, so the same index means different
        // moves for different swords.
        cir.setReturnValue(DmcExpandedMoves.execute(player, id, selected));
    }
}
