/*
 * Keeps every arena record in one saved-data entry named NAME, along with a counter that hands out
 * record ids. get fetches the entry through the server, passing the loader and the no-argument
 * constructor. Each mutator calls m_77762_ after changing state. m_7176_ writes the counter and
 * all records as one list.
 */
package com.sysalix.voidscythe.v6.arena;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class ArenaSavedData extends SavedData {
    private static final String NAME = "voidscythe_temporary_arenas";

    private final Map<Long, ArenaRecord> records = new LinkedHashMap<>();
    private long nextId = 1L;

    public static ArenaSavedData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(ArenaSavedData::load, ArenaSavedData::new, NAME);
    }

    /**
     * Only reserves the id; the caller still has to put a record under it.
     */
    public long allocateId() {
        long id = nextId++;
        m_77762_();
        return id;
    }

    /**
     * This is a live view of the map, so do not put or remove records while iterating it.
     */
    public Collection<ArenaRecord> records() {
        return records.values();
    }

    public ArenaRecord get(long id) {
        return records.get(id);
    }

    public void put(ArenaRecord record) {
        records.put(record.id, record);
        m_77762_();
    }

    public void remove(long id) {
        records.remove(id);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("nextId", nextId);
        ListTag list = new ListTag();
        records.values().forEach(record -> list.add(record.save()));
        tag.m_128365_("arenas", list);
        return tag;
    }

    private static ArenaSavedData load(CompoundTag tag) {
        ArenaSavedData data = new ArenaSavedData();
        // The counter is raised past every loaded id so new ids never collide with them: a stored
        // nextId of 3 plus a record with id 7 gives 8.
        data.nextId = Math.max(1L, tag.m_128454_("nextId"));
        ListTag list = tag.m_128437_("arenas", 10);
        for (int i = 0; i < list.size(); i++) {
            ArenaRecord record = ArenaRecord.load(list.m_128728_(i));
            data.records.put(record.id, record);
            data.nextId = Math.max(data.nextId, record.id + 1L);
        }
        return data;
    }
}
