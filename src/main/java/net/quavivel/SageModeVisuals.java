/*
 * Keeps a player's Sage Mode aura state in one compound of the player's persistent data: an active
 * flag with a Senjutsu type, plus offset and scale calibration for each type, keyed by the type's
 * lowercase name. Readers such as shouldRender and getActiveType go through getVisualState, which
 * falls back to INACTIVE or to TOAD. Writers clamp calibration values, and those that remove
 * entries drop the root once it holds nothing. Changes to the active state made on the server are
 * pushed with SageModeVisualSyncMessage to the player and everyone tracking them. PlayerHook
 * resets or resends that state on clone, login, dimension change, respawn, logout and when
 * tracking starts.
 */
package net.quavivel;

import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.item.ItemSenjutsu;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.SageModeVisualSyncMessage;

/**
 * Visual state for the Senjutsu aura.
 *
 * Whether a player is visibly in Sage Mode is stored in the player's persistent
 * data and synchronized by the server through entity tracking packets.
 */
public final class SageModeVisuals {
    /**
     * Single persistent-data key for all aura state; each type's calibration compound sits under
     * it next to the Active and ActiveType entries.
     */
    public static final String ROOT_KEY = "QuavivelSageModeVisuals";
    private static final String OFFSET_X_KEY = "OffsetX";
    private static final String OFFSET_Y_KEY = "OffsetY";
    private static final String SCALE_KEY = "Scale";
    private static final String ACTIVE_KEY = "Active";
    private static final String ACTIVE_TYPE_KEY = "ActiveType";

    /**
     * Bounds given to clampOffset, which every calibration read and write passes through.
     */
    public static final float MIN_OFFSET = -4.0F;
    public static final float MAX_OFFSET = 4.0F;
    /**
     * Bounds given to clampScale, used both when storing and when reading back a scale.
     */
    public static final float MIN_SCALE = 0.55F;
    public static final float MAX_SCALE = 1.85F;
    /**
     * Returned whenever no calibration applies: null player, null or NONE type, or no stored
     * entry. Its scale of 1.0 is also the fallback when only the scale key is missing.
     */
    public static final Calibration DEFAULT_CALIBRATION = new Calibration(0.0F, 0.0F, 1.0F);

    private SageModeVisuals() {
    }

    /**
     * Non-player entities never render the aura; for players the answer is the active flag from
     * getVisualState.
     */
    public static boolean shouldRender(LivingEntity entity) {
        return entity instanceof Player player && getVisualState(player).active();
    }

    /**
     * Returns NONE for non-players and inactive players, so callers can treat NONE as no aura. An
     * active player always gets a real type because getVisualState never reports active with NONE.
     */
    public static ItemSenjutsu.Type getActiveType(LivingEntity entity) {
        if (entity instanceof Player player) {
            VisualState synced = getVisualState(player);
            if (synced.active()) {
                return synced.type();
            }
        }
        return ItemSenjutsu.Type.NONE;
    }

    public static VisualState getVisualState(Player player) {
        if (player == null) {
            return VisualState.INACTIVE;
        }
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        if (!root.m_128471_(ACTIVE_KEY)) {
            return VisualState.INACTIVE;
        }
        // An active flag stored with an id that resolves to NONE is shown as TOAD, the same
        // fallback setActiveState applies when writing, so an active state always carries a real
        // type.
        ItemSenjutsu.Type type = ItemSenjutsu.Type.getTypeFromId(root.m_128451_(ACTIVE_TYPE_KEY));
        if (type == ItemSenjutsu.Type.NONE) {
            type = ItemSenjutsu.Type.TOAD;
        }
        return new VisualState(true, type);
    }

    /**
     * Removes only the active flag and type, keeps calibration entries and sends nothing;
     * PlayerHook pairs it with syncToTracking wherever others must see the change.
     */
    public static void clearActiveStateLocal(Player player) {
        if (player == null) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        CompoundTag root = persistent.m_128469_(ROOT_KEY);
        root.m_128473_(ACTIVE_KEY);
        root.m_128473_(ACTIVE_TYPE_KEY);
        // Dropping an emptied root leaves players without calibration or active state with no
        // leftover empty compound; otherwise the edited root is stored back.
        if (root.m_128456_()) {
            persistent.m_128473_(ROOT_KEY);
        } else {
            persistent.m_128365_(ROOT_KEY, root);
        }
    }

    public static void setActiveState(Player player, ItemSenjutsu.Type type, boolean active) {
        if (player == null) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        CompoundTag root = persistent.m_128469_(ROOT_KEY);
        if (active) {
            // Activating with a null or NONE type stores TOAD's id instead.
            ItemSenjutsu.Type safeType = type != null && type != ItemSenjutsu.Type.NONE ? type : ItemSenjutsu.Type.TOAD;
            root.m_128379_(ACTIVE_KEY, true);
            root.m_128405_(ACTIVE_TYPE_KEY, safeType.getId());
        } else {
            root.m_128473_(ACTIVE_KEY);
            root.m_128473_(ACTIVE_TYPE_KEY);
        }
        if (root.m_128456_()) {
            persistent.m_128473_(ROOT_KEY);
        } else {
            persistent.m_128365_(ROOT_KEY, root);
        }
        // Only server-side players broadcast; when called on a client the change stays local.
        if (player instanceof ServerPlayer serverPlayer) {
            syncToTracking(serverPlayer);
        }
    }

    /**
     * Calibration is looked up per type; for TOAD the child key is "toad". Locale.ROOT keeps that
     * lowercase key independent of the JVM's default locale.
     */
    public static Calibration getCalibration(Player player, ItemSenjutsu.Type type) {
        if (player == null || type == null || type == ItemSenjutsu.Type.NONE) {
            return DEFAULT_CALIBRATION;
        }
        CompoundTag root = player.getPersistentData().m_128469_(ROOT_KEY);
        CompoundTag tag = root.m_128469_(type.name().toLowerCase(Locale.ROOT));
        if (tag.m_128456_()) {
            return DEFAULT_CALIBRATION;
        }
        // Offsets are clamped again on read, so data stored outside setCalibration still lands
        // within MIN_OFFSET..MAX_OFFSET; a stored 6.5 reads as 4.0.
        float x = clampOffset(tag.m_128457_(OFFSET_X_KEY));
        float y = clampOffset(tag.m_128457_(OFFSET_Y_KEY));
        // A missing scale key falls back to 1.0 before clamping; a stored 2.4 reads as 1.85 and
        // 0.3 as 0.55.
        float scale = clampScale(tag.m_128441_(SCALE_KEY) ? tag.m_128457_(SCALE_KEY) : DEFAULT_CALIBRATION.scale());
        return new Calibration(x, y, scale);
    }

    /**
     * Replaces the type's whole entry with a fresh tag of clamped values; (5, -5, 2) is stored as
     * (4, -4, 1.85). No sync is sent, so the values stay on whichever side calls this.
     */
    public static void setCalibration(Player player, ItemSenjutsu.Type type, float offsetX, float offsetY, float scale) {
        if (player == null || type == null || type == ItemSenjutsu.Type.NONE) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        CompoundTag root = persistent.m_128469_(ROOT_KEY);
        CompoundTag tag = new CompoundTag();
        tag.m_128350_(OFFSET_X_KEY, clampOffset(offsetX));
        tag.m_128350_(OFFSET_Y_KEY, clampOffset(offsetY));
        tag.m_128350_(SCALE_KEY, clampScale(scale));
        root.m_128365_(type.name().toLowerCase(Locale.ROOT), tag);
        persistent.m_128365_(ROOT_KEY, root);
    }

    /**
     * With the type's entry gone, getCalibration returns DEFAULT_CALIBRATION for it; the root is
     * dropped if nothing else remains.
     */
    public static void resetCalibration(Player player, ItemSenjutsu.Type type) {
        if (player == null || type == null || type == ItemSenjutsu.Type.NONE) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        CompoundTag root = persistent.m_128469_(ROOT_KEY);
        root.m_128473_(type.name().toLowerCase(Locale.ROOT));
        if (root.m_128456_()) {
            persistent.m_128473_(ROOT_KEY);
        } else {
            persistent.m_128365_(ROOT_KEY, root);
        }
    }

    /**
     * Builds the payload for sync packets from the stored root; without a stored root the result
     * is a new empty tag, never null.
     */
    public static CompoundTag copyData(Player player) {
        if (player == null) {
            return new CompoundTag();
        }
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128425_(ROOT_KEY, 10)) {
            return new CompoundTag();
        }
        // The stripping below acts on this copy, so the packet can show inactive while the
        // player's own stored state is left as it is.
        CompoundTag root = persistent.m_128469_(ROOT_KEY).m_6426_();
        // Drop a stored active flag unless Sage Mode still needs its runtime tick.
        if (!SageModeState.needsActiveRuntimeTick(player)) {
            root.m_128473_(ACTIVE_KEY);
            root.m_128473_(ACTIVE_TYPE_KEY);
        }
        return root;
    }

    /**
     * Null or empty data removes the root entirely, clearing calibration as well as the active
     * state.
     */
    public static void replaceData(Player player, CompoundTag data) {
        if (player == null) {
            return;
        }
        CompoundTag persistent = player.getPersistentData();
        if (data == null || data.m_128456_()) {
            persistent.m_128473_(ROOT_KEY);
        } else {
            persistent.m_128365_(ROOT_KEY, data.m_6426_());
        }
    }

    /**
     * Sends the player's entity id with copyData's result to the player and to everyone tracking
     * them, so an active flag stripped by copyData reaches clients as inactive.
     */
    public static void syncToTracking(ServerPlayer player) {
        if (player == null) {
            return;
        }
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SageModeVisualSyncMessage(player.m_19879_(), copyData(player)));
    }

    /**
     * Targets a single viewer, for when a player starts seeing someone whose state was broadcast
     * earlier.
     */
    public static void syncTo(ServerPlayer tracked, ServerPlayer viewer) {
        if (tracked == null || viewer == null) {
            return;
        }
        QuavivelNetwork.PACKET_HANDLER.send(
                PacketDistributor.PLAYER.with(() -> viewer),
                new SageModeVisualSyncMessage(tracked.m_19879_(), copyData(tracked)));
    }

    private static float clampOffset(float value) {
        return Mth.m_14036_(value, MIN_OFFSET, MAX_OFFSET);
    }

    private static float clampScale(float value) {
        return Mth.m_14036_(value, MIN_SCALE, MAX_SCALE);
    }

    /**
     * Forge listeners declared as instance methods, so an instance of this class has to be
     * registered on the event bus for them to run.
     */
    public static class PlayerHook {
        @SubscribeEvent
        public void onPlayerClone(PlayerEvent.Clone event) {
            if (event.getEntity().m_9236_().m_5776_()) {
                return;
            }
            // The old player's root, calibration included, is carried over first;
            // clearActiveStateLocal then drops only the active part, so calibration survives the
            // clone while the aura does not.
            CompoundTag oldData = event.getOriginal().getPersistentData();
            if (oldData.m_128425_(ROOT_KEY, 10)) {
                replaceData(event.getEntity(), oldData.m_128469_(ROOT_KEY));
            }
            clearActiveStateLocal(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                syncToTracking(serverPlayer);
            }
        }

        @SubscribeEvent
        public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
            // Login, dimension change, respawn and logout all reset the aura to inactive and
            // broadcast it, so no client keeps showing a stale aura.
            clearActiveStateLocal(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                syncToTracking(serverPlayer);
            }
        }

        @SubscribeEvent
        public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            clearActiveStateLocal(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                syncToTracking(serverPlayer);
            }
        }

        @SubscribeEvent
        public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
            clearActiveStateLocal(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                syncToTracking(serverPlayer);
            }
        }

        @SubscribeEvent
        public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
            clearActiveStateLocal(event.getEntity());
            if (event.getEntity() instanceof ServerPlayer serverPlayer) {
                syncToTracking(serverPlayer);
            }
        }

        @SubscribeEvent
        public void onStartTracking(PlayerEvent.StartTracking event) {
            Entity target = event.getTarget();
            // Only player-to-player tracking is synced; other targets get nothing here.
            if (target instanceof ServerPlayer tracked && event.getEntity() instanceof ServerPlayer viewer) {
                syncTo(tracked, viewer);
            }
        }
    }

    /**
     * INACTIVE is the shared result for a null player or a missing active flag; an active state
     * always pairs true with a non-NONE type.
     */
    public record VisualState(boolean active, ItemSenjutsu.Type type) {
        public static final VisualState INACTIVE = new VisualState(false, ItemSenjutsu.Type.NONE);
    }

    /**
     * Values from getCalibration are always within the offset and scale bounds;
     * DEFAULT_CALIBRATION means no offset at scale 1.0.
     */
    public record Calibration(float offsetX, float offsetY, float scale) {
    }
}
