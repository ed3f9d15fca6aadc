/*
 * Keeps one placement per NPC UUID in saved data reached through the server's data storage, so
 * both get overloads return the same instance. track builds a placement from a live NPC, and put
 * and remove change the map. Every effective change bumps revision and marks the data dirty so it
 * gets saved. Saving writes a schema version, the revision and the placement list. Loading skips
 * corrupt entries, refuses newer schemas, and marks older-schema data dirty so it is rewritten in
 * the current format.
 */
package net.quavivel.customnpc;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.mission.NYDOMissionEscortController;

/**
 * Server saved data holding identity-keyed placements of custom NPCs.
 */
public final class NYDOCustomNpcPlacementData extends SavedData {
    public static final String DATA_NAME = "nydo_custom_npc_placements";
    public static final int SCHEMA_VERSION = 2;
    /**
     * The cap is applied in put, where a new id beyond it throws, and in load, where list entries
     * past it are not read.
     */
    private static final int MAX_PLACEMENTS = 16_384;

    /**
     * LinkedHashMap keeps insertion order, which is the order save writes entries in; placements()
     * sorts separately for a stable listing.
     */
    private final Map<UUID, NYDOCustomNpcPlacement> placements = new LinkedHashMap<>();
    /**
     * Counts effective changes and is saved with the data, so callers can compare two readings to
     * see whether placements changed.
     */
    private long revision;

    public static NYDOCustomNpcPlacementData get(ServerLevel level) {
        return get(level.m_7654_());
    }

    public static NYDOCustomNpcPlacementData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(NYDOCustomNpcPlacementData::load,
                NYDOCustomNpcPlacementData::new, DATA_NAME);
    }

    public Optional<NYDOCustomNpcPlacement> placement(UUID instanceId) {
        return Optional.ofNullable(instanceId == null ? null : placements.get(instanceId));
    }

    /**
     * Returns an immutable snapshot ordered by the string form of each UUID, whatever the
     * insertion order.
     */
    public List<NYDOCustomNpcPlacement> placements() {
        return placements.values().stream()
                .sorted(Comparator.comparing(placement -> placement.instanceId().toString()))
                .toList();
    }

    public void track(EntityNYDOCustomNpc npc) {
        if (npc == null || !(npc.m_9236_() instanceof ServerLevel level)) return;
        // Mission escorts are not recorded, so they get no durable placement.
        if (NYDOMissionEscortController.isMissionEscort(npc)) return;
        put(new NYDOCustomNpcPlacement(npc.m_20148_(), level.m_46472_().m_135782_(),
                npc.getNydoSpawnAnchor(), npc.getNydoSpawnYaw(), npc.getNpcConfig()));
    }

    public void put(NYDOCustomNpcPlacement placement) {
        if (placement == null) return;
        // Updating an existing id is allowed even at the cap; only adding a new one throws. With
        // 16,384 entries, putting a known id replaces its entry, while an unknown id throws
        // IllegalStateException.
        if (!placements.containsKey(placement.instanceId()) && placements.size() >= MAX_PLACEMENTS) {
            throw new IllegalStateException("NYDO NPC placement limit reached");
        }
        NYDOCustomNpcPlacement previous = placements.put(placement.instanceId(), placement);
        // Record equality means that putting an identical placement again neither bumps revision
        // nor marks the data dirty.
        if (!placement.equals(previous)) changed();
    }

    public boolean remove(UUID instanceId) {
        NYDOCustomNpcPlacement removed = instanceId == null ? null : placements.remove(instanceId);
        if (removed != null) {
            changed();
            return true;
        }
        return false;
    }

    public boolean usesFaction(ResourceLocation factionId) {
        return factionId != null && placements.values().stream()
                .anyMatch(placement -> factionId.equals(placement.factionId()));
    }

    public boolean usesShop(ResourceLocation shopId) {
        return shopId != null && placements.values().stream()
                .anyMatch(placement -> shopId.equals(placement.shopId()));
    }

    public long revision() {
        return revision;
    }

    /**
     * Every mutation goes through here so that revision and the dirty flag stay in step.
     */
    private void changed() {
        revision++;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        root.m_128405_("SchemaVersion", SCHEMA_VERSION);
        root.m_128356_("Revision", revision);
        ListTag list = new ListTag();
        placements.values().forEach(placement -> list.add(placement.save()));
        root.m_128365_("Placements", list);
        return root;
    }

    public static NYDOCustomNpcPlacementData load(CompoundTag root) {
        NYDOCustomNpcPlacementData data = new NYDOCustomNpcPlacementData();
        // A negative stored revision is clamped to 0.
        data.revision = Math.max(0L, root.m_128454_("Revision"));
        // NBT tag type 3 is int. A missing or wrongly typed version counts as schema 0, the oldest
        // format.
        int schema = root.m_128425_("SchemaVersion", 3) ? root.m_128451_("SchemaVersion") : 0;
        // Data from a newer schema is not parsed. An empty instance comes back that keeps only the
        // revision.
        if (schema > SCHEMA_VERSION) {
            Quavivel.LOGGER.error("NYDO NPC placement data uses unsupported schema {}", schema);
            return data;
        }
        // Only compound elements (type 10) are read.
        ListTag list = root.m_128437_("Placements", 10);
        for (int i = 0; i < Math.min(list.size(), MAX_PLACEMENTS); i++) {
            try {
                NYDOCustomNpcPlacement placement = NYDOCustomNpcPlacement.load(list.m_128728_(i));
                data.placements.put(placement.instanceId(), placement);
            } catch (IllegalArgumentException exception) {
                Quavivel.LOGGER.error("Skipped corrupt NYDO NPC placement entry {}", i, exception);
            }
        }
        // Older-schema data is marked dirty so the next save rewrites it with the current version;
        // an empty result is left unmarked.
        if (schema < SCHEMA_VERSION && !data.placements.isEmpty()) data.m_77762_();
        return data;
    }
}
