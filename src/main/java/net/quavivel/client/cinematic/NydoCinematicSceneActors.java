/*
 * Creates and maintains client-side copies of existing entities, keyed by a scene string, so a
 * cinematic scene can pose them anywhere without moving the originals. place builds a copy on
 * first use or when the key's source changes, adds it to the current client level under a
 * descending negative ID, and on every call re-syncs pose, equipment, health and, for players, the
 * playing animation. PROXIES, activeLevel and the ID counter are shared static state: a change of
 * client level discards every copy, and callers use retainOnly or reset to drop copies a scene no
 * longer needs.
 */
package net.quavivel.client.cinematic;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.Quavivel;
import net.quavivel.client.NarutoPlayerAnimatorClient;

/** Presentation-only client entities used by director-owned cinematic scenes. */
public final class NydoCinematicSceneActors {
    /**
     * Boolean flag written into each copy's persistent data; isProxy checks only this flag, so
     * every other public helper ignores entities without it.
     */
    public static final String PROXY_TAG = "nydo_cinematic_scene_proxy";

    /**
     * Persistent-data key holding a Palette id string; a missing or unknown id reads back as
     * NATURAL.
     */
    public static final String PALETTE_TAG = "nydo_cinematic_scene_palette";

    /**
     * IDs are handed out counting down from here, and reset restores this start.
     */
    private static final int FIRST_PROXY_ID = -2_050_000_000;
    /**
     * Insertion-ordered map from scene key to its live copy, so there is at most one copy per key.
     */
    private static final Map<String, Proxy> PROXIES = new LinkedHashMap<>();

    /**
     * Decremented after each use, so IDs are not reused until reset.
     */
    private static int nextProxyId = FIRST_PROXY_ID;
    /**
     * The level the current copies were added to; comparing it with the client's level detects a
     * world change.
     */
    private static ClientLevel activeLevel;

    private NydoCinematicSceneActors() {
    }

    public static Entity place(
            String key,
            Entity source,
            Vec3 position,
            float yaw,
            float pitch,
            int remainingTicks) {
        // Uses no forced animation ("none"), speed 1.0 and no mirroring.
        return place(key, source, position, yaw, pitch, remainingTicks, "none", 1.0F, false);
    }

    /**
     * Returns the key's copy after syncing it to the given pose, or null when no level is loaded,
     * source or position is null, or cloning fails; repeated calls with the same key and source
     * reuse one copy.
     */
    public static Entity place(String key,
            Entity source, Vec3 position, float yaw, float pitch, int remainingTicks,
            String forcedAnimation, float animationSpeed, boolean mirror) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || source == null || position == null) {
            return null;
        }
        // Copies belong to one level, so after a level switch all are discarded and IDs restart
        // before anything is added.
        if (activeLevel != minecraft.f_91073_) {
            reset();
        }
        activeLevel = minecraft.f_91073_;

        Proxy entry = PROXIES.get(key);
        // A new copy is built when the key is unknown, the key now names a different source entity
        // ID, or the old copy was removed; release drops any stale copy first.
        if (entry == null || entry.sourceId != source.m_19879_() || entry.entity.m_213877_()) {
            release(key);
            Entity proxy = cloneForPresentation(source, minecraft.f_91073_, key);
            if (proxy == null) {
                return null;
            }
            // Post-decrement: the first copy gets FIRST_PROXY_ID, the next one less, and so on.
            int proxyId = nextProxyId--;
            proxy.m_20234_(proxyId);
            // Name-based UUID from key and source UUID, so the same key and source always give the
            // same UUID, even across resets.
            proxy.m_20084_(UUID.nameUUIDFromBytes((
                    "nydo:cinematic:" + key + ":" + source.m_20148_())
                    .getBytes(StandardCharsets.UTF_8)));
            // Marks the entity so isProxy, setPalette, palette and hideHeldItems accept it.
            proxy.getPersistentData().m_128379_(PROXY_TAG, true);
            proxy.f_19811_ = true;
            proxy.m_20242_(true);
            proxy.m_20331_(true);
            proxy.m_20225_(true);
            proxy.m_20340_(false);
            // Motion is zeroed here and again on every sync.
            proxy.m_20256_(Vec3.f_82478_);
            if (proxy instanceof Mob mob) {
                // Presentation actors never run AI.
                mob.m_21557_(true);
            }
            // Players and other entities are added through different level methods, both under the
            // ID assigned above.
            if (proxy instanceof AbstractClientPlayer clientPlayer) {
                minecraft.f_91073_.m_104630_(proxyId, clientPlayer);
            } else {
                minecraft.f_91073_.m_104627_(proxyId, proxy);
            }
            // Stores the source's entity ID rather than the entity; later calls compare against
            // it.
            entry = new Proxy(source.m_19879_(), proxy);
            PROXIES.put(key, entry);
        }

        syncPresentation(entry, source, position, yaw, pitch, remainingTicks,
                forcedAnimation, animationSpeed, mirror);
        return entry.entity;
    }

    public static boolean isProxy(Entity entity) {
        return entity != null && entity.getPersistentData().m_128471_(PROXY_TAG);
    }

    /**
     * Linear identity scan of PROXIES; a tagged entity no longer registered, such as one already
     * released, yields false.
     */
    public static boolean isProxyOf(Entity proxy, Entity source) {
        if (!isProxy(proxy) || source == null) {
            return false;
        }
        for (Proxy entry : PROXIES.values()) {
            if (entry.entity == proxy) {
                return entry.sourceId == source.m_19879_();
            }
        }
        return false;
    }


    /**
     * Looks the source up by its stored ID in activeLevel, so the result depends on what that
     * level currently holds under that ID.
     */
    public static Entity sourceOf(Entity proxy) {
        if (!isProxy(proxy) || activeLevel == null) {
            return null;
        }
        for (Proxy entry : PROXIES.values()) {
            if (entry.entity == proxy) {
                return activeLevel.m_6815_(entry.sourceId);
            }
        }
        return null;
    }

    public static void setPalette(Entity proxy, Palette palette) {
        if (!isProxy(proxy)) {
            return;
        }
        // A null palette is stored as NATURAL.
        Palette resolved = palette == null ? Palette.NATURAL : palette;
        proxy.getPersistentData().m_128359_(PALETTE_TAG, resolved.id);
        // syncPresentation calls this setter again with the source's value on the next place call,
        // so the value written here lasts only until then.
        proxy.m_146915_(false);
    }

    /**
     * Clears only main and off hand, and only on copies; syncPresentation recopies every slot from
     * the source on each place call, so this has to be repeated after place.
     */
    public static void hideHeldItems(Entity proxy) {
        if (!(proxy instanceof LivingEntity living) || !isProxy(proxy)) {
            return;
        }
        living.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        living.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    public static Palette palette(Entity proxy) {
        if (!isProxy(proxy)) {
            return Palette.NATURAL;
        }
        return Palette.fromId(proxy.getPersistentData().m_128461_(PALETTE_TAG));
    }

    /**
     * Iterates a snapshot of the keys because release removes entries from PROXIES during the
     * loop.
     */
    public static void retainOnly(Set<String> liveKeys) {
        for (String key : List.copyOf(PROXIES.keySet())) {
            if (!liveKeys.contains(key)) {
                release(key);
            }
        }
    }

    /**
     * Entries are released before activeLevel is cleared, because release needs the level to
     * remove the entities.
     */
    public static void reset() {
        for (String key : List.copyOf(PROXIES.keySet())) {
            release(key);
        }
        PROXIES.clear();
        activeLevel = null;
        nextProxyId = FIRST_PROXY_ID;
    }

    /**
     * For player copies the animation is first set to "none"; the entity is removed only if the
     * level still maps its ID to this same instance, so a different entity under that ID stays.
     */
    private static void release(String key) {
        Proxy removed = PROXIES.remove(key);
        if (removed == null) {
            return;
        }
        Entity entity = removed.entity;
        if (entity instanceof AbstractClientPlayer) {
            NarutoPlayerAnimatorClient.applySyncedCombatAnimation(entity.m_19879_(), "none", 0, 1.0F, false);
        }
        ClientLevel level = activeLevel;
        if (level != null && level.m_6815_(entity.m_19879_()) == entity) {
            level.m_171642_(entity.m_19879_(), Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Players become PresentationRemotePlayer instances from the source's profile; other entities
     * are created from the source's type and loaded from its saved data. Any runtime exception is
     * logged and gives null.
     */
    private static Entity cloneForPresentation(Entity source, ClientLevel level, String key) {
        try {
            Entity proxy;
            if (source instanceof AbstractClientPlayer player) {
                proxy = new PresentationRemotePlayer(level, player);
            } else {
                proxy = source.m_6095_().m_20615_(level);
            }
            if (proxy == null) {
                return null;
            }

            // Copy the source's state without its identity, position, motion or rotation.
            CompoundTag snapshot = source.m_20240_(new CompoundTag());
            snapshot.m_128473_("UUID");
            snapshot.m_128473_("Pos");
            snapshot.m_128473_("Motion");
            snapshot.m_128473_("Rotation");
            proxy.m_20258_(snapshot);
            // The source's persistent data is merged in as well, on top of what loading the
            // snapshot set.
            proxy.getPersistentData().m_128391_(source.getPersistentData().m_6426_());
            return proxy;
        } catch (RuntimeException exception) {
            Quavivel.LOGGER.error("Unable to create cinematic presentation actor '{}' from {}",
                    key, source.m_6095_(), exception);
            return null;
        }
    }

    /**
     * Position and rotation are written to both current and previous-tick fields, so interpolation
     * between frames shows no movement from the last pose.
     */
    private static void syncPresentation(Proxy entry,
            Entity source, Vec3 position, float yaw, float pitch,
            int remainingTicks, String forcedAnimation, float animationSpeed, boolean mirror) {
        Entity proxy = entry.entity;
        proxy.m_146884_(position);
        proxy.f_19854_ = position.f_82479_;
        proxy.f_19855_ = position.f_82480_;
        proxy.f_19856_ = position.f_82481_;
        proxy.m_146922_(yaw);
        proxy.f_19859_ = yaw;
        proxy.m_146926_(pitch);
        proxy.f_19860_ = pitch;
        proxy.m_20256_(Vec3.f_82478_);
        proxy.m_20124_(source.m_20089_());
        proxy.m_6842_(source.m_20145_());
        proxy.m_146915_(source.m_142038_());
        proxy.f_19797_ = source.f_19797_;

        if (source instanceof LivingEntity sourceLiving && proxy instanceof LivingEntity proxyLiving) {
            // Health is clamped to at least 1 and at most the copy's own maximum; for example, a
            // source at 0 shows 1, and a source at 30 with maximum 20 shows 20.
            proxyLiving.m_21153_(Math.max(1.0F, Math.min(sourceLiving.m_21223_(), proxyLiving.m_21233_())));
            // All four yaw fields take the given yaw so no part of the model turns away from it.
            proxyLiving.f_20883_ = yaw;
            proxyLiving.f_20884_ = yaw;
            proxyLiving.f_20885_ = yaw;
            proxyLiving.f_20886_ = yaw;
            // Every slot is refreshed from the source on each call.
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                proxyLiving.m_8061_(slot, sourceLiving.m_6844_(slot).m_41777_());
            }
        }

        if (source instanceof AbstractClientPlayer sourcePlayer
                && proxy instanceof AbstractClientPlayer proxyPlayer) {
            // A forced animation other than null or "none" wins; otherwise the source player's
            // current animation is mirrored.
            String animation = forcedAnimation != null && !"none".equals(forcedAnimation)
                    ? forcedAnimation
                    : NarutoPlayerAnimatorClient.getCurrentAnimation(sourcePlayer);
            // Sent only when the name changes, so later calls with a new remainingTicks, speed or
            // mirror do not reach the animator. Duration is at least 1 and speed at least 0.05;
            // for example, 0 ticks at speed 0 become 1 tick at 0.05.
            if (!animation.equals(entry.animation)) {
                entry.animation = animation;
                NarutoPlayerAnimatorClient.applySyncedCombatAnimation(
                        proxyPlayer.m_19879_(), animation, Math.max(1, remainingTicks),
                        Math.max(0.05F, animationSpeed), mirror);
            }
        }

    }

    /**
     * Colour treatment a copy carries, stored by its id string in PALETTE_TAG.
     */
    public enum Palette {
        NATURAL("natural"),
        EXECUTIONER_BLACK("executioner_black"),
        VICTIM_PALE("victim_pale");

        private final String id;

        Palette(String id) {
            this.id = id;
        }

        /**
         * Any unmatched id, including null or empty, falls back to NATURAL.
         */
        private static Palette fromId(String id) {
            for (Palette palette : values()) {
                if (palette.id.equals(id)) {
                    return palette;
                }
            }
            return NATURAL;
        }
    }

    private static final class Proxy {
        private final int sourceId;
        private final Entity entity;
        /**
         * Starts as "none", so a source animation of "none" is not sent on the first sync.
         */
        private String animation = "none";

        private Proxy(int sourceId, Entity entity) {
            this.sourceId = sourceId;
            this.entity = entity;
        }
    }

    /**
     * A remote player built from the source's profile that reports the skin location and model
     * name the source gave at construction.
     */
    private static final class PresentationRemotePlayer extends RemotePlayer {
        private final net.minecraft.resources.ResourceLocation sourceSkin;
        private final String sourceModel;

        private PresentationRemotePlayer(ClientLevel level, AbstractClientPlayer source) {
            super(level, source.m_36316_());
            this.sourceSkin = source.m_108560_();
            this.sourceModel = source.m_108564_();
        }

        @Override
        public net.minecraft.resources.ResourceLocation m_108560_() {
            return sourceSkin;
        }

        @Override
        public String m_108564_() {
            return sourceModel;
        }
    }
}
