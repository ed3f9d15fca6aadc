/*
 * Stores entities sealed through a Susanoo owner's eye item as world saved data kept in the
 * overworld's data storage. seal checks the target, tags the eye stack with a lasting vessel UUID,
 * and snapshots the target's NBT without position, motion or rotation. It records that snapshot
 * under a fresh seal UUID and then removes the target from the world. Records are capped per
 * vessel and worldwide. Saving writes them as a list of compounds; load rebuilds them and skips
 * entries that are malformed or have an unregistered entity type.
 */
package net.quavivel.susanoo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.item.DojutsuSlotInventory;

public final class TotsukaSealSavedData extends SavedData {
    /**
     * Tag key on the eye stack for its vessel UUID, which ties seal records to one specific eye
     * item across saves.
     */
    public static final String EYE_ID_KEY = "NYDOTotsukaVesselId";
    private static final String NAME = "quavivel_totsuka_seals";
    private static final int MAX_SEALS_PER_EYE = 16;
    private static final int MAX_WORLD_SEALS = 512;
    /**
     * Insertion order is kept, so saves list seals oldest first and the load cap keeps the
     * earliest ones.
     */
    private final Map<UUID, SealRecord> seals = new LinkedHashMap<>();

    public static TotsukaSealSavedData get(MinecraftServer server) {
        // Always resolved from the overworld, so seals made in any dimension share one store; a
        // missing store starts empty.
        return server.m_129783_().m_8895_().m_164861_(TotsukaSealSavedData::load, TotsukaSealSavedData::new, NAME);
    }

    public static boolean seal(ServerPlayer owner, EntitySusanooBase susanoo, LivingEntity target) {
        // Players, and any target carrying a player as a passenger, are refused so that sealing
        // never discards a player.
        if (owner == null || susanoo == null || target == null || !target.m_6084_() || owner.m_20194_() == null
                || target instanceof ServerPlayer || target.m_20197_().stream().anyMatch(ServerPlayer.class::isInstance)) {
            return false;
        }
        DojutsuSlotInventory.StackRef eyeRef = SusanooMastery.resolveSourceRef(owner, susanoo);
        if (eyeRef == null || eyeRef.isEmpty()) {
            return false;
        }
        ItemStack eye = eyeRef.get();
        var tag = eye.m_41784_();
        // Reuses the eye's existing vessel id or mints one, then writes it back so later seals
        // from the same eye count toward its cap.
        UUID vesselId = tag.m_128403_(EYE_ID_KEY) ? eye.m_41783_().m_128342_(EYE_ID_KEY) : UUID.randomUUID();
        tag.m_128362_(EYE_ID_KEY, vesselId);

        ResourceLocation type = ForgeRegistries.ENTITY_TYPES.getKey(target.m_6095_());
        if (type == null) {
            return false;
        }
        CompoundTag snapshot = target.m_20240_(new CompoundTag());
        // Stripping placement data leaves a snapshot that is independent of where the target
        // stood.
        snapshot.m_128473_("Pos");
        snapshot.m_128473_("Motion");
        snapshot.m_128473_("Rotation");
        if (snapshot.m_128456_()) {
            return false;
        }

        TotsukaSealSavedData data = get(owner.m_20194_());
        // Both caps are checked before insertion: 512 records across the world and 16 per vessel
        // id.
        if (data.seals.size() >= MAX_WORLD_SEALS || data.count(vesselId) >= MAX_SEALS_PER_EYE) {
            return false;
        }

        UUID sealId = UUID.randomUUID();
        data.seals.put(sealId, new SealRecord(sealId, vesselId, owner.m_20148_(), type, snapshot.m_6426_(), owner.m_9236_().m_46467_()));
        // Marks the store dirty so the new record is written on the next world save.
        data.m_77762_();
        // Writes the tagged eye back into its slot and syncs the owner's client, so the vessel id
        // survives.
        eyeRef.set(eye);
        eyeRef.save();
        DojutsuSlotInventory.markDirty(owner);
        DojutsuSlotInventory.syncToClient(owner);

        // Dismounts the target and ejects its riders before discarding it, so only the target
        // itself is removed.
        target.m_8127_();
        target.m_20153_();
        target.m_146870_();
        return true;
    }

    /**
     * Linear scan over all records; a null id counts as zero.
     */
    public int count(UUID vesselId) {
        if (vesselId == null) {
            return 0;
        }
        int count = 0;
        for (SealRecord record : seals.values()) {
            if (vesselId.equals(record.vesselId())) {
                count++;
            }
        }
        return count;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (SealRecord record : seals.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("SealId", record.sealId());
            entry.m_128362_("VesselId", record.vesselId());
            entry.m_128362_("OwnerId", record.ownerId());
            entry.m_128359_("EntityType", record.entityType().toString());
            entry.m_128365_("Entity", record.entity().m_6426_());
            entry.m_128356_("SealedAt", record.sealedAt());
            list.add(entry);
        }
        tag.m_128365_("Seals", list);
        return tag;
    }

    public static TotsukaSealSavedData load(CompoundTag tag) {
        TotsukaSealSavedData data = new TotsukaSealSavedData();
        // 10 is the compound tag type id
        ListTag list = tag.m_128437_("Seals", 10);
        // At most the first 512 list entries are read, and further entries are ignored.
        for (int i = 0; i < Math.min(list.size(), MAX_WORLD_SEALS); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Skips entries that lack any of the three UUIDs or a compound entity tag.
            if (!entry.m_128403_("SealId") || !entry.m_128403_("VesselId") || !entry.m_128403_("OwnerId") || !entry.m_128425_("Entity", 10)) {
                continue;
            }
            ResourceLocation type = ResourceLocation.m_135820_(entry.m_128461_("EntityType"));
            // Types that fail to parse or are no longer registered are dropped, so the next save
            // omits them.
            if (type == null || !ForgeRegistries.ENTITY_TYPES.containsKey(type)) {
                continue;
            }
            UUID sealId = entry.m_128342_("SealId");
            // A repeated SealId overwrites the earlier record with the later entry.
            data.seals.put(sealId, new SealRecord(sealId, entry.m_128342_("VesselId"), entry.m_128342_("OwnerId"), type,
                    entry.m_128469_("Entity").m_6426_(), entry.m_128454_("SealedAt")));
        }
        return data;
    }

    private record SealRecord(UUID sealId, UUID vesselId, UUID ownerId, ResourceLocation entityType, CompoundTag entity,
            long sealedAt) {}
}
