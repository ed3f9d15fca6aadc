/*
 * Holds per-entity dojutsu snapshots keyed by entity id; update fills an entry, and clear or an
 * all-empty update drops it. get answers from the live slot inventory for the local player and
 * from this map for anyone else, falling back to an empty snapshot.
 */
package net.quavivel.client;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.client.renderer.DojutsuEyeRenderEngine;
import net.quavivel.item.DojutsuSlotInventory;

/**
 * Client-side cache for rendering visual dojutsu items on remote players.
 * Local-player rendering still reads the live inventory directly.
 */
public final class DojutsuVisualCache {
    public record Snapshot(ItemStack left, ItemStack right, DojutsuSlotInventory.Eye activeEye) {
        /**
         * Shared result for a null player, a disabled local player or an uncached id; it reports
         * RIGHT as the active eye.
         */
        private static final Snapshot EMPTY = new Snapshot(ItemStack.f_41583_, ItemStack.f_41583_, DojutsuSlotInventory.Eye.RIGHT);

        public ItemStack eye(DojutsuSlotInventory.Eye eye) {
            return eye == DojutsuSlotInventory.Eye.LEFT ? left : right;
        }

        public boolean isEmpty() {
            // Null stacks count as empty here as well, so snapshots built from the live inventory
            // are judged the same way as cached ones.
            return (left == null || left.m_41619_()) && (right == null || right.m_41619_());
        }
    }

    /**
     * A ConcurrentHashMap, so writes from update and reads from get can happen on different
     * threads without corrupting the map.
     */
    private static final Map<Integer, Snapshot> CACHE_BY_ENTITY_ID = new ConcurrentHashMap<>();

    private DojutsuVisualCache() {
    }

    public static void update(int entityId, ItemStack left, ItemStack right, DojutsuSlotInventory.Eye activeEye) {
        // Null and empty stacks both become ItemStack.f_41583_, so the both-empty check below sees
        // a single form.
        ItemStack safeLeft = left == null || left.m_41619_() ? ItemStack.f_41583_ : left.m_41777_();
        ItemStack safeRight = right == null || right.m_41619_() ? ItemStack.f_41583_ : right.m_41777_();

        // With both eyes empty the entry is removed instead of stored, and if the entity is loaded
        // as a LivingEntity its irises are marked hidden at its current f_19797_ value.
        if (safeLeft.m_41619_() && safeRight.m_41619_()) {
            CACHE_BY_ENTITY_ID.remove(entityId);

            Minecraft minecraft = Minecraft.m_91087_();
            Entity entity = minecraft.f_91073_ == null ? null : minecraft.f_91073_.m_6815_(entityId);

            if (entity instanceof LivingEntity living) {
                DojutsuEyeRenderEngine.markIrisesHidden(living, living.f_19797_);
            }

            return;
        }

        // A null active eye is stored as RIGHT, the same default that EMPTY uses.
        CACHE_BY_ENTITY_ID.put(entityId, new Snapshot(
                safeLeft,
                safeRight,
                activeEye == null ? DojutsuSlotInventory.Eye.RIGHT : activeEye
        ));
    }

    public static Snapshot get(Player player) {
        if (player == null) return Snapshot.EMPTY;

        Minecraft minecraft = Minecraft.m_91087_();

        // The local player bypasses the map and is rebuilt from the live inventory on every call;
        // a disabled slot shows nothing.
        if (player == minecraft.f_91074_) {
            if (!DojutsuSlotInventory.isEnabled(player)) return Snapshot.EMPTY;

            return new Snapshot(
                    DojutsuSlotInventory.getVisualDojutsu(player, DojutsuSlotInventory.Eye.LEFT),
                    DojutsuSlotInventory.getVisualDojutsu(player, DojutsuSlotInventory.Eye.RIGHT),
                    DojutsuSlotInventory.getActiveEye(player)
            );
        }

        return CACHE_BY_ENTITY_ID.getOrDefault(player.m_19879_(), Snapshot.EMPTY);
    }

    public static void clear(int entityId) {
        CACHE_BY_ENTITY_ID.remove(entityId);
    }
}
