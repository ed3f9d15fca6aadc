/*
 * Keeps jutsu selection on the server without moving stacks: enter and exit switch row mode on in
 * the jutsu pack or off, and select changes the chosen quick slot. After each change the main-hand
 * view held by the player's inventory is recomputed from the pack, and only then is the pack
 * synced to the client. Casting is allowed only when that view resolves to a jutsu, and
 * PhysicalUseGate cancels interactions with jutsu items otherwise. Normalizer ties this state to
 * login, logout, death, dimension change, clone and respawn.
 */
package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingSwapItemsEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.combat.core.NYCombatManager;
import net.quavivel.tutorial.NydoTutorialSystem;

/**
 * Server-side selector for the compact scroll row.
 *
 * Selecting a row slot does not move the scroll into the hotbar; it binds the packed slot as the
 * player's jutsu main-hand view.
 */
public final class JutsuRowSwap {

    private JutsuRowSwap() {}

    /**
     * Returns false for a null player or a client-side level, and true at once if the row is
     * already active, without touching the selection. A stored selection survives only if it lies
     * inside the current width and still holds a jutsu; otherwise it becomes -1, meaning no slot.
     * For example, width 3 with a stored slot of 4 gives -1, so the main-hand view stays empty.
     */
    public static boolean enter(@Nullable ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) return false;
        if (JutsuScrollInventory.isRowActive(player)) return true;

        int width = JutsuScrollInventory.quickCapacity(player);
        int selected = JutsuScrollInventory.getSelectedQuickSlot(player);
        if (selected >= width || !isJutsu(JutsuScrollInventory.peekStack(player, selected))) {
            selected = -1;
        }

        // Width and selection are stored before refreshMainHandView because computeMainHandBacking
        // reads both, and the sync comes last so the client receives the final state.
        JutsuScrollInventory.setActiveQuickWidth(player, width);
        JutsuScrollInventory.setSelectedQuickSlot(player, selected);
        JutsuScrollInventory.setRowActive(player, true);
        refreshMainHandView(player);
        JutsuScrollInventory.syncToClient(player);
        return true;
    }

    public static boolean exit(@Nullable ServerPlayer player) {
        return exit(player, -1);
    }

    /**
     * Returns false when row mode is not active, so a second exit does nothing. The pack is
     * persisted exactly once: by the cancel when a held cast was cancelled, or by the direct call
     * otherwise.
     */
    public static boolean exit(@Nullable ServerPlayer player, int ignoredTargetSlot) {
        if (player == null || player.m_9236_().m_5776_() || !JutsuScrollInventory.isRowActive(player)) return false;

        // Cancelling a held cast already persists the pack; otherwise persist it here.
        boolean canceled = cancelHeldUse(player);
        if (!canceled) {
            JutsuScrollInventory.persistCachedSnapshot(player);
        }

        // Once the row is inactive, computeMainHandBacking yields an empty stack, so the refresh
        // clears the main-hand view. The selected slot is kept, so a later enter can restore it if
        // that slot still holds a jutsu.
        JutsuScrollInventory.setRowActive(player, false);
        JutsuScrollInventory.setActiveQuickWidth(player, 0);
        refreshMainHandView(player);
        JutsuScrollInventory.syncToClient(player);
        return true;
    }

    /** Moves the selection to the next jutsu slot of the row in the given direction. */
    public static boolean cycle(@Nullable ServerPlayer player, int direction) {
        if (player == null || !JutsuScrollInventory.isRowActive(player)) return false;
        return select(player, JutsuScrollInventory.findNextQuickJutsuSlot(player, direction));
    }

    /**
     * Bar index 0 clears the selection and index n maps to pack slot n-1. With an active width of
     * 3, index 3 selects slot 2, while index 4 maps to slot 3, which is not below 3, and is
     * rejected.
     */
    public static boolean selectBarSlot(@Nullable ServerPlayer player, int barIndex) {
        if (player == null || !JutsuScrollInventory.isRowActive(player) || barIndex < 0) return false;
        if (barIndex == 0) return select(player, -1);

        int slot = barIndex - 1;
        if (slot >= JutsuScrollInventory.getActiveQuickWidth(player)) return false;
        return select(player, slot);
    }

    /**
     * Reselecting the current slot is a no-op that returns false without persisting or syncing. A
     * held cast is cancelled before the selection moves, so it does not continue on a stack that
     * has left the view. The tutorial is notified only after the client has been synced.
     */
    private static boolean select(ServerPlayer player, int target) {
        if (target == JutsuScrollInventory.getSelectedQuickSlot(player)) return false;

        boolean canceled = cancelHeldUse(player);
        if (!canceled) JutsuScrollInventory.persistCachedSnapshot(player);
        JutsuScrollInventory.setSelectedQuickSlot(player, target);
        refreshMainHandView(player);
        JutsuScrollInventory.syncToClient(player);
        NydoTutorialSystem.onJutsuChanged(player);
        return true;
    }

    /**
     * Yields an empty stack when the inventory does not implement JutsuMainHandView, and also when
     * the view holds something that is not a jutsu.
     */
    public static ItemStack resolveMainHand(@Nullable Player player) {
        if (player == null) return ItemStack.f_41583_;
        if (!(player.m_150109_() instanceof JutsuMainHandView view)) return ItemStack.f_41583_;
        ItemStack stack = view.quavivel$getJutsuMainHand();
        return isJutsu(stack) ? stack : ItemStack.f_41583_;
    }

    public static void refreshMainHandView(@Nullable Player player) {
        if (player == null || !(player.m_150109_() instanceof JutsuMainHandView view)) return;
        view.quavivel$setJutsuMainHand(computeMainHandBacking(player));
    }

    /**
     * Non-empty only when row mode is active, the width is positive, 0 <= slot < width, and that
     * pack slot holds a jutsu. The stack returned is whatever peekStack gives for that slot.
     */
    private static ItemStack computeMainHandBacking(Player player) {
        if (!JutsuScrollInventory.isRowActive(player)) return ItemStack.f_41583_;
        int width = JutsuScrollInventory.getActiveQuickWidth(player);
        int slot = JutsuScrollInventory.getSelectedQuickSlot(player);
        if (width <= 0 || slot < 0 || slot >= width) return ItemStack.f_41583_;
        ItemStack stack = JutsuScrollInventory.peekStack(player, slot);
        return isJutsu(stack) ? stack : ItemStack.f_41583_;
    }

    public static ItemStack getSelectedJutsuStack(@Nullable Player player) {
        return resolveMainHand(player);
    }

    public static boolean isSelectedJutsuItem(@Nullable Player player, Item item) {
        return item != null && resolveMainHand(player).m_150930_(item);
    }

    public static boolean cancelHeldUse(@Nullable ServerPlayer player) {
        return cancelHeldUse(player, true);
    }

    /**
     * Cancels the server-held cast without persisting the pack. Callers must persist and sync
     * themselves afterwards.
     */
    public static boolean cancelHeldUseForAtomicMutation(@Nullable ServerPlayer player) {
        return cancelHeldUse(player, false);
    }

    /**
     * Cancels only a main-hand use whose stack is the very same instance (reference equality) as
     * the resolved view stack and is a jutsu. Any other item in use is left alone and the method
     * returns false.
     */
    private static boolean cancelHeldUse(@Nullable ServerPlayer player, boolean persist) {
        if (player == null || !player.m_6117_() || player.m_7655_() != InteractionHand.MAIN_HAND) return false;
        ItemStack using = player.m_21211_();
        ItemStack selected = resolveMainHand(player);
        if (selected.m_41619_() || using != selected || !(using.m_41720_() instanceof ItemJutsu.Base base)) return false;

        // The remaining time is the use duration minus the player's use counter, floored at zero.
        // For example, 40 and 50 give 0, never -10.
        int timeLeft = Math.max(0, using.m_41779_() - player.m_21252_());
        base.onUseCancelled(using, player.m_9236_(), player, timeLeft);
        // After the item is notified, the player's use state is ended and the hand-sign cast is
        // cleared. The pack is persisted only when the caller asked for it.
        player.m_5810_();
        ItemJutsu.endHandSignCast(player);
        if (persist) JutsuScrollInventory.persistCachedSnapshot(player);
        return true;
    }

    /**
     * A null hand counts as the main hand. The off hand is always refused, even when a jutsu is
     * selected.
     */
    public static boolean isCastAllowed(@Nullable Player player, @Nullable InteractionHand hand) {
        return player != null && (hand == null || hand == InteractionHand.MAIN_HAND) && !resolveMainHand(player).m_41619_();
    }

    public static void warnNotEquipped(@Nullable Player player) {
        if (player == null || player.m_9236_().m_5776_()) return;
        player.m_5661_(Component.m_237115_("message.quavivel.jutsu_not_equipped"), true);
    }

    /**
     * A true result tells the caller to stop. The warning is sent only when the cast is refused.
     */
    public static boolean blockCast(@Nullable Player player, @Nullable InteractionHand hand) {
        if (isCastAllowed(player, hand)) return false;
        warnNotEquipped(player);
        return true;
    }

    private static boolean isJutsu(@Nullable ItemStack stack) {
        return stack != null && !stack.m_41619_() && stack.m_41720_() instanceof ItemJutsu.Base;
    }

    /**
     * All handlers run at HIGHEST priority, so cancellation happens before other listeners react
     * to the interaction.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe")
    public static final class PhysicalUseGate {

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
            blockPhysicalInteraction(event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
            blockPhysicalInteraction(event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
            blockPhysicalInteraction(event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
            blockPhysicalInteraction(event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
            blockPhysicalInteraction(event);
        }

        /**
         * Checks the stack physically in the main hand rather than the view. An attack made with a
         * jutsu item is cancelled unless a jutsu is resolved into the main-hand view.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onAttackEntity(AttackEntityEvent event) {
            Player player = event.getEntity();
            if (player.m_21205_().m_41720_() instanceof ItemJutsu.Base
                    && !isCastAllowed(player, InteractionHand.MAIN_HAND)) {
                event.setCanceled(true);
                warnNotEquipped(player);
            }
        }

        /**
         * Hand swaps are refused whenever a jutsu is resolved into the main-hand view, whatever
         * stacks the hands actually hold.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
            if (event.getEntity() instanceof Player player && !resolveMainHand(player).m_41619_()) {
                event.setCanceled(true);
            }
        }

        /**
         * Only events whose item stack is a jutsu are considered. A refused one gets a FAIL result
         * as well as cancellation, so the interaction reports failure instead of passing on.
         */
        private static void blockPhysicalInteraction(PlayerInteractEvent event) {
            if (!(event.getItemStack().m_41720_() instanceof ItemJutsu.Base)) return;
            if (!isCastAllowed(event.getEntity(), event.getHand())) {
                event.setCancellationResult(InteractionResult.FAIL);
                event.setCanceled(true);
                warnNotEquipped(event.getEntity());
            }
        }
    }

    @Mod.EventBusSubscriber(modid = "voidscythe")
    public static final class Normalizer {

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Legacy recovery runs first, so absorbNewScrolls and the combat reconcile work on the
            // restored pack and hotbar.
            if (event.getEntity() instanceof ServerPlayer player) {
                recoverLegacyPhysicalSave(player);
                JutsuScrollInventory.absorbNewScrolls(player);
                NYCombatManager.reconcileSession(player);
            }
        }

        /**
         * Undoes item swaps left behind by saves that physically swapped stacks: either a single
         * hand swap or a whole row swap. The legacy swap keys are removed afterwards.
         */
        private static void recoverLegacyPhysicalSave(ServerPlayer player) {
            CompoundTag root = player.getPersistentData();
            // Tag type 10 is the NBT compound type. Without a compound pack tag there is nothing
            // to recover.
            if (!root.m_128425_("QuavivelJutsuPack", 10)) return;
            CompoundTag raw = root.m_128469_("QuavivelJutsuPack");

            boolean physicalHand = raw.m_128471_("JutsuHandSwapActive");
            // Stored values are clamped into range: width to 0..6, the selected pack slot to 0..5,
            // and the return slot to the hotbar range. For example, a stored count of 8 becomes 6
            // and -2 becomes 0.
            int width = Math.max(0, Math.min(6, raw.m_128451_("JutsuSwapCount")));
            int selectedPack = Math.max(0, Math.min(
                    5,
                    raw.m_128451_("JutsuSelectedQuickSlot")));
            int vanillaSlot = Math.max(0, Math.min(Inventory.m_36059_() - 1, raw.m_128451_("JutsuReturnSlot")));
            boolean inventoryChanged = false;

            if (physicalHand) {
                // Swap the hotbar stack back with the selected pack slot.
                ItemStack jutsu = player.m_150109_().f_35974_.get(vanillaSlot);
                ItemStack parkedVanilla = JutsuScrollInventory.peekStack(player, selectedPack);
                JutsuScrollInventory.setStack(player, selectedPack, jutsu);
                player.m_150109_().f_35974_.set(vanillaSlot, parkedVanilla);
                inventoryChanged = true;
            } else if (hasLegacyFullRowSignature(player, width)) {
                // Non-jutsu items parked in the pack row mean the whole row is still swapped.
                for (int slot = 0; slot < width; slot++) {
                    ItemStack hotbar = player.m_150109_().f_35974_.get(slot);
                    ItemStack packed = JutsuScrollInventory.peekStack(player, slot);
                    JutsuScrollInventory.setStack(player, slot, hotbar);
                    player.m_150109_().f_35974_.set(slot, packed);
                }
                inventoryChanged = true;
            }

            // The legacy keys are removed and FormatVersion is set to 5 whether or not anything
            // was swapped back. A later login then reads the flag as false and the width as 0, so
            // no slot is swapped a second time.
            raw.m_128473_("JutsuHandSwapActive");
            raw.m_128473_("JutsuReturnSlot");
            raw.m_128473_("JutsuSwapCount");
            raw.m_128405_("FormatVersion", 5);
            // The inventory is marked changed and the player's menu broadcasts only when stacks
            // actually moved.
            if (inventoryChanged) {
                player.m_150109_().m_6596_();
                player.f_36095_.m_38946_();
            }
        }

        /**
         * True as soon as any pack slot below the width holds a non-empty stack that is not a
         * jutsu. A width of 0 always gives false.
         */
        private static boolean hasLegacyFullRowSignature(ServerPlayer player, int width) {
            for (int slot = 0; slot < width; slot++) {
                ItemStack stored = JutsuScrollInventory.peekStack(player, slot);
                if (!stored.m_41619_() && !(stored.m_41720_() instanceof ItemJutsu.Base)) return true;
            }
            return false;
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onDeath(LivingDeathEvent event) {
            // On death combat is switched off for the player; row mode is not touched here.
            if (event.getEntity() instanceof ServerPlayer player) {
                NYCombatManager.setEnabled(player, false);
            }
        }

        @SubscribeEvent
        public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            // Leaving the server exits row mode, which cancels or persists any held cast.
            if (event.getEntity() instanceof ServerPlayer player) {
                JutsuRowSwap.exit(player);
            }
        }

        @SubscribeEvent
        public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // The source is read before cancelHeldUse because that call runs endHandSignCast.
                // A Sharingan copy clears its hold state; any other cast ends normally.
                boolean sharinganCopy = ItemJutsu.hasStoredHandSignCast(player)
                        && ItemJutsu.getStoredHandSignCastSource(player) == ItemJutsu.HandSignCastSource.SHARINGAN_COPY;
                cancelHeldUse(player);
                if (sharinganCopy) SharinganCopySystem.clearHoldState(player);
                else ItemJutsu.endHandSignCast(player);
                NYCombatManager.reconcileSession(player);
            }
        }

        @SubscribeEvent(priority = EventPriority.LOWEST)
        public static void onClone(PlayerEvent.Clone event) {
            // Only non-death clones on the server copy the old player's pack compound onto the new
            // entity through replaceData. It runs at LOWEST priority, so it acts after other clone
            // handlers.
            if (event.isWasDeath()) return;
            if (event.getEntity().m_9236_().m_5776_()) return;
            CompoundTag oldData = event.getOriginal().getPersistentData();
            if (oldData.m_128425_("QuavivelJutsuPack", 10)) {
                JutsuScrollInventory.replaceData(event.getEntity(), oldData.m_128469_("QuavivelJutsuPack"));
            }
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // After a respawn the combat session is reconciled with the new player entity.
                NYCombatManager.reconcileSession(player);
            }
        }
    }
}
