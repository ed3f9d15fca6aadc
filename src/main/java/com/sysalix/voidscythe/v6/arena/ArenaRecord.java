/*
 * Holds one arena's fixed placement and size, its owner and type, its mutable phase state, and a
 * return point for each captured participant. It converts to and from an NBT compound. save writes
 * each field under its own key plus a participants list. load rebuilds the record through the
 * constructor, then overwrites the mutable state.
 */
package com.sysalix.voidscythe.v6.arena;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class ArenaRecord {
    public final long id;
    public final String type;
    public final UUID ownerId;
    public final int centerX;
    public final int centerZ;
    public final int radius;
    public final int height;
    public final int maxActiveTicks;
    /**
     * Keyed by entity UUID; the linked map keeps capture order, which save writes out and load
     * restores.
     */
    public final Map<UUID, ArenaReturnPoint> participants = new LinkedHashMap<>();

    public ArenaPhase phase;
    public int phaseTicks;
    public int workCursor;
    public boolean hostile;
    /**
     * Empty until a failure reason is set; load only reads the stored reason if phase parsing left
     * this empty.
     */
    public String failure = "";

    public ArenaRecord(long id, String type, UUID ownerId, int centerX, int centerZ,
                int radius, int height, int maxActiveTicks) {
        this.id = id;
        this.type = type;
        this.ownerId = ownerId;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.radius = radius;
        this.height = height;
        this.maxActiveTicks = maxActiveTicks;
        // New records always start in PREPARING; load replaces this with the stored phase.
        this.phase = ArenaPhase.PREPARING;
    }

    public boolean terminal() {
        return phase == ArenaPhase.COMPLETE || phase == ArenaPhase.FAILED;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("id", id);
        tag.m_128359_("type", type);
        tag.m_128362_("owner", ownerId);
        tag.m_128405_("centerX", centerX);
        tag.m_128405_("centerZ", centerZ);
        tag.m_128405_("radius", radius);
        tag.m_128405_("height", height);
        tag.m_128405_("maxActiveTicks", maxActiveTicks);
        tag.m_128359_("phase", phase.name());
        tag.m_128405_("phaseTicks", phaseTicks);
        tag.m_128405_("workCursor", workCursor);
        tag.m_128379_("hostile", hostile);
        tag.m_128359_("failure", failure);

        ListTag list = new ListTag();
        participants.values().forEach(point -> list.add(point.save()));
        tag.m_128365_("participants", list);
        return tag;
    }

    public static ArenaRecord load(CompoundTag tag) {
        ArenaRecord record = new ArenaRecord(tag.m_128454_("id"), tag.m_128461_("type"), tag.m_128342_("owner"),
                tag.m_128451_("centerX"), tag.m_128451_("centerZ"), tag.m_128451_("radius"), tag.m_128451_("height"),
                tag.m_128451_("maxActiveTicks"));
        // A stored phase name that matches no constant turns the record FAILED with its own
        // reason, instead of aborting the whole load.
        try {
            record.phase = ArenaPhase.valueOf(tag.m_128461_("phase"));
        } catch (IllegalArgumentException exception) {
            record.phase = ArenaPhase.FAILED;
            record.failure = "Unknown persisted lifecycle phase";
        }
        record.phaseTicks = tag.m_128451_("phaseTicks");
        record.workCursor = tag.m_128451_("workCursor");
        record.hostile = tag.m_128471_("hostile");
        // Keeps the unknown-phase reason from being overwritten by the stored failure text.
        if (record.failure.isEmpty()) {
            record.failure = tag.m_128461_("failure");
        }

        ListTag list = tag.m_128437_("participants", 10);
        for (int i = 0; i < list.size(); i++) {
            ArenaReturnPoint point = ArenaReturnPoint.load(list.m_128728_(i));
            // Two entries with the same entity UUID collapse into one map entry, and the later
            // entry's data wins.
            record.participants.put(point.entityId, point);
        }
        return record;
    }
}
