/*
 * Adds a separate jutsu main-hand stack to each Inventory. While that stack's m_41619_ check is
 * false, getSelected, getDestroySpeed and removeFromSelected answer from it instead of from the
 * vanilla selected slot, and the inventory tick also ticks it. Every add and setItem call first
 * passes through two checks. A stack that JutsuScrollInventory reports as already stored is
 * swallowed unless the player's f_36096_ menu is a JutsuPackMenu. A new scroll that needs routing
 * on a server player is handed to routeNewScrollOnInsert.
 */
package net.quavivel.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.quavivel.gui.JutsuPackMenu;
import net.quavivel.item.JutsuMainHandView;
import net.quavivel.item.JutsuScrollInventory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decouples the jutsu main hand from the vanilla 36-slot selection and routes
 * scroll stacks inserted into the inventory to the jutsu pack.
 */
@Mixin(Inventory.class)
public abstract class MixinInventoryJutsuHand implements JutsuMainHandView {
    @Unique
    private ItemStack quavivel$jutsuMainHand = ItemStack.f_41583_;

    @Override public ItemStack quavivel$getJutsuMainHand() { return quavivel$jutsuMainHand; }

    @Override
    public void quavivel$setJutsuMainHand(ItemStack stack) {
        quavivel$jutsuMainHand = stack == null ? ItemStack.f_41583_ : stack;
    }

    /**
     * Vanilla getSelected runs unchanged whenever the jutsu stack's m_41619_ is true.
     */
    @Inject(method = "getSelected", at = @At("HEAD"), cancellable = true)
    private void nydo$resolveJutsuPackHand(CallbackInfoReturnable<ItemStack> cir) {
        ItemStack selected = quavivel$jutsuMainHand;
        if (!selected.m_41619_()) cir.setReturnValue(selected);
    }

    @Inject(method = "getDestroySpeed", at = @At("HEAD"), cancellable = true)
    private void nydo$resolveJutsuPackDestroySpeed(BlockState state, CallbackInfoReturnable<Float> cir) {
        ItemStack selected = quavivel$jutsuMainHand;
        // The destroy speed comes from the jutsu stack's own m_41691_ for the given block state.
        if (!selected.m_41619_()) cir.setReturnValue(selected.m_41691_(state));
    }

    @Inject(method = "removeFromSelected", at = @At("HEAD"), cancellable = true)
    private void nydo$protectVanillaSelection(boolean wholeStack, CallbackInfoReturnable<ItemStack> cir) {
        // This returns ItemStack.f_41583_ instead of taking items, so the vanilla selected slot is
        // left intact while a jutsu stack is held.
        if (!quavivel$jutsuMainHand.m_41619_()) cir.setReturnValue(ItemStack.f_41583_);
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void nydo$tickSelectedJutsuHand(CallbackInfo ci) {
        ItemStack selected = quavivel$jutsuMainHand;
        if (selected.m_41619_()) return;
        Inventory inventory = (Inventory) (Object) this;
        // Ticks the jutsu stack through m_41666_ with f_35978_'s level and entity, passing
        // Integer.MIN_VALUE as the slot and true as the selected flag.
        selected.m_41666_(inventory.f_35978_.m_9236_(), inventory.f_35978_, Integer.MIN_VALUE, true);
    }

    @Inject(method = "add(Lnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
    private void nydo$routeAddedJutsu(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // The alias check runs before routing. Returning true makes the add report success even
        // though the inventory stores nothing.
        if (quavivel$rejectPackAlias(stack)) {
            cir.setReturnValue(true);
            return;
        }
        if (quavivel$routeJutsuDirectly(stack)) cir.setReturnValue(true);
    }

    @Inject(method = "add(ILnet/minecraft/world/item/ItemStack;)Z", at = @At("HEAD"), cancellable = true)
    private void nydo$routeAddedJutsuAtSlot(int slot, ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        if (quavivel$rejectPackAlias(stack)) {
            cir.setReturnValue(true);
            return;
        }
        if (quavivel$routeJutsuDirectly(stack)) cir.setReturnValue(true);
    }

    @Inject(method = "setItem", at = @At("HEAD"), cancellable = true)
    private void nydo$routeSetJutsu(int slot, ItemStack stack, CallbackInfo ci) {
        if (quavivel$rejectPackAlias(stack)) {
            // Cancelling setItem leaves the slot's previous contents in place.
            ci.cancel();
            return;
        }
        if (quavivel$routeJutsuDirectly(stack)) ci.cancel();
    }

    @Unique
    private boolean quavivel$rejectPackAlias(ItemStack stack) {
        Inventory inventory = (Inventory) (Object) this;
        // A stack counts as an alias only when isStoredStack matches it and the open f_36096_ menu
        // is not a JutsuPackMenu.
        return !(inventory.f_35978_.f_36096_ instanceof JutsuPackMenu)
                && JutsuScrollInventory.isStoredStack(inventory.f_35978_, stack);
    }

    @Unique
    private boolean quavivel$routeJutsuDirectly(ItemStack stack) {
        Inventory inventory = (Inventory) (Object) this;
        // Returns false, letting vanilla handling continue, when no initial routing is needed or
        // f_35978_ is not a ServerPlayer. Otherwise the result of routeNewScrollOnInsert decides.
        if (!JutsuScrollInventory.needsInitialRouting(stack)
                || !(inventory.f_35978_ instanceof ServerPlayer player)) return false;
        return JutsuScrollInventory.routeNewScrollOnInsert(player, stack);
    }
}
