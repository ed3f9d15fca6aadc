/*
 * Keeps a player's Senninka state in one compound of the player's persistent data: a stage from 0
 * to 2, a mode code, activation ticks, and flags for absorbing, needle, cannon and berserker
 * shell. Getters read through data, while setters write through mutable so the compound stays
 * attached. The setters then push the whole compound to the player and their trackers with
 * SenninkaStateSyncMessage. RuntimeHook wipes the state on death, logout, dimension change and
 * clone. When tracking starts, it sends the current state of a tracked player or
 * EntitySenninkaClone to the new viewer.
 */
package net.quavivel;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.entity.EntitySenninkaClone;
import net.quavivel.item.ItemSenninka;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SenninkaStateSyncMessage;

public final class SenninkaState {
    public static final String ROOT_KEY = "QuavivelSenninkaState";
    private static final String STAGE_KEY = "Stage";
    private static final String MODE_KEY = "Mode";
    private static final String TICKS_KEY = "ActivationTicks";
    private static final String ABSORBING_KEY = "Absorbing";
    private static final String NEEDLE_KEY = "Needle";
    private static final String CANNON_KEY = "Cannon";
    private static final String BERSERKER_SHELL_KEY = "BerserkerShell";

    /**
     * Mode codes stored under Mode; setStage clamps any mode into 0..4, so these five values span
     * the whole stored range.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_BROADAXE = 1;
    public static final int MODE_PISTON = 2;
    public static final int MODE_STAGE2 = 3;
    public static final int MODE_ABSORB = 4;

    private SenninkaState() { }

    /**
     * Nothing here stores the compound back under ROOT_KEY, which is why the setters go through
     * mutable instead.
     */
    public static CompoundTag data(Player player) {
        return player.getPersistentData().m_128469_(ROOT_KEY);
    }

    /**
     * Stores the fetched compound back under ROOT_KEY before returning it, so edits made through
     * the result land in the persistent data even when no root existed yet.
     */
    private static CompoundTag mutable(Player player) {
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        player.getPersistentData().m_128365_(ROOT_KEY, root);
        return root;
    }

    public static int getStage(Player player) {
        return data(player).m_128451_(STAGE_KEY);
    }

    /**
     * Any stored stage above 0 counts as active.
     */
    public static boolean isActive(Player player) {
        return getStage(player) > 0;
    }

    public static int getMode(Player player) {
        return data(player).m_128451_(MODE_KEY);
    }

    public static int getActivationTicks(Player player) {
        return data(player).m_128451_(TICKS_KEY);
    }

    public static boolean isAbsorbing(Player player) {
        return data(player).m_128471_(ABSORBING_KEY);
    }

    public static boolean isNeedleActive(Player player) {
        return data(player).m_128471_(NEEDLE_KEY);
    }

    public static boolean isCannonActive(Player player) {
        return data(player).m_128471_(CANNON_KEY);
    }

    public static boolean isBerserkerShell(Player player) {
        return data(player).m_128471_(BERSERKER_SHELL_KEY);
    }

    /**
     * Derives the mode from the stage: 2 or more gives MODE_STAGE2, 1 gives MODE_PISTON, 0 or less
     * gives MODE_NONE.
     */
    public static void setStage(ServerPlayer player, int stage) {
        setStage(player, stage, stage >= 2 ? MODE_STAGE2 : stage > 0 ? MODE_PISTON : MODE_NONE);
    }

    public static void setStage(ServerPlayer player, int stage, int mode) {
        CompoundTag tag = mutable(player);
        // The stage is clamped to 0..2: 5 becomes 2, and -1 becomes 0, which then clears
        // everything but the stage.
        int s = Math.max(0, Math.min(2, stage));
        tag.m_128405_(STAGE_KEY, s);
        // Dropping to stage 0 removes the mode, ticks and every flag, so ending the mode leaves no
        // stale ability flags behind.
        if (s <= 0) {
            tag.m_128473_(MODE_KEY);
            tag.m_128473_(TICKS_KEY);
            tag.m_128473_(ABSORBING_KEY);
            tag.m_128473_(NEEDLE_KEY);
            tag.m_128473_(CANNON_KEY);
            tag.m_128473_(BERSERKER_SHELL_KEY);
        } else {
            // The mode is only written for stages above 0 and is clamped to 0..4: 7 stores
            // MODE_ABSORB and -2 stores MODE_NONE.
            tag.m_128405_(MODE_KEY, Math.max(MODE_NONE, Math.min(4, mode)));
        }
        syncToTracking(player);
    }

    /**
     * Stores ticks floored at 0 but tests the raw value, so -4 stores 0 and still syncs.
     */
    public static void setActivationTicks(ServerPlayer player, int ticks) {
        mutable(player).m_128405_(TICKS_KEY, Math.max(0, ticks));
        // Only sync every fourth tick.
        if ((ticks & 3) == 0) {
            syncToTracking(player);
        }
    }

    /**
     * Flags are removed rather than stored as false, so a cleared flag leaves no key; this setter
     * syncs on every call, even when the value is unchanged.
     */
    public static void setAbsorbing(ServerPlayer player, boolean absorbing) {
        CompoundTag tag = mutable(player);
        if (absorbing) tag.m_128379_(ABSORBING_KEY, true);
        else tag.m_128473_(ABSORBING_KEY);
        syncToTracking(player);
    }

    public static void setNeedleActive(ServerPlayer player, boolean active) {
        CompoundTag tag = mutable(player);
        if (active) tag.m_128379_(NEEDLE_KEY, true);
        else tag.m_128473_(NEEDLE_KEY);
        syncToTracking(player);
    }

    public static void setCannonActive(ServerPlayer player, boolean active) {
        CompoundTag tag = mutable(player);
        if (active) tag.m_128379_(CANNON_KEY, true);
        else tag.m_128473_(CANNON_KEY);
        syncToTracking(player);
    }

    /**
     * Unlike the other flag setters, this returns without syncing when the value is unchanged, so
     * repeated calls with the same value send no packets.
     */
    public static void setBerserkerShell(ServerPlayer player, boolean active) {
        CompoundTag tag = mutable(player);
        boolean previous = tag.m_128471_(BERSERKER_SHELL_KEY);
        if (previous == active) return;
        if (active) tag.m_128379_(BERSERKER_SHELL_KEY, true);
        else tag.m_128473_(BERSERKER_SHELL_KEY);
        syncToTracking(player);
    }

    /**
     * Null or empty input removes the root; otherwise the given tag replaces the whole local
     * state.
     */
    public static void replaceClientData(Player player, CompoundTag tag) {
        if (tag == null || tag.m_128456_()) player.getPersistentData().m_128473_(ROOT_KEY);
        else player.getPersistentData().m_128365_(ROOT_KEY, tag.m_6426_());
    }

    public static CompoundTag copyData(Player player) {
        return data(player).m_6426_();
    }

    /**
     * Sends the entity id with the full compound to the player and to everyone tracking them.
     */
    public static void syncToTracking(ServerPlayer player) {
        SenninkaStateSyncMessage message = new SenninkaStateSyncMessage(player.m_19879_(), copyData(player));
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player), message);
    }

    /**
     * ItemSenninka.deactivateAll runs while the state is still stored; only after it returns is
     * the root removed and the empty state broadcast.
     */
    public static void clear(ServerPlayer player) {
        ItemSenninka.deactivateAll(player, true);
        player.getPersistentData().m_128473_(ROOT_KEY);
        syncToTracking(player);
    }

    public static class RuntimeHook {
        @SubscribeEvent
        public void onDeath(LivingDeathEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) clear(player);
        }

        @SubscribeEvent
        public void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) clear(player);
        }

        @SubscribeEvent
        public void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) clear(player);
        }

        @SubscribeEvent
        public void onClone(PlayerEvent.Clone event) {
            // The original's abilities are shut down and its state removed, and the replacement
            // starts empty and is broadcast, so no Senninka state carries across a clone.
            if (event.getOriginal() instanceof ServerPlayer original) {
                ItemSenninka.deactivateAll(original, true);
                original.getPersistentData().m_128473_(ROOT_KEY);
            }
            if (event.getEntity() instanceof ServerPlayer replacement) {
                replacement.getPersistentData().m_128473_(ROOT_KEY);
                syncToTracking(replacement);
            }
        }

        @SubscribeEvent
        public void onStartTracking(PlayerEvent.StartTracking event) {
            if (event.getEntity() instanceof ServerPlayer viewer) {
                if (event.getTarget() instanceof ServerPlayer tracked) {
                    QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
                            new SenninkaStateSyncMessage(tracked.m_19879_(), copyData(tracked)));
                } else if (event.getTarget() instanceof EntitySenninkaClone clone) {
                    // Clones carry their own state in their persistent data, so the viewer gets
                    // the clone's root rather than its owner's.
                    QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> viewer),
                            new SenninkaStateSyncMessage(clone.m_19879_(), clone.getPersistentData().m_128469_(ROOT_KEY).m_6426_()));
                }
            }
        }
    }
}
