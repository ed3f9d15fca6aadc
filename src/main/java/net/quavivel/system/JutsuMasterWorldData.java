/*
 * Persists, for each master style, the master's UUID, its spawn or last seen position, the last
 * seen game time and the next allowed respawn time, so the spawner's state survives world reloads.
 * Every style has an Entry from the constructor, and load fills only the entries whose lower-case
 * style name exists in the tag. The mutators mark the data dirty so that the game writes it back
 * through m_7176_.
 */
package net.quavivel.system;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;
import net.quavivel.entity.EntityElementalMaster;

public class JutsuMasterWorldData extends SavedData {
    public static final String DATA_NAME = "quavivel_jutsu_master_world_data";
    private final EnumMap<EntityElementalMaster.Style, Entry> entries = new EnumMap<>(EntityElementalMaster.Style.class);

    public JutsuMasterWorldData() {
        for (EntityElementalMaster.Style style : EntityElementalMaster.Style.values()) {
            this.entries.put(style, new Entry());
        }
    }

    /**
     * Styles absent from the tag keep empty entries: no UUID, no position, and a respawn allowed
     * at once.
     */
    public static JutsuMasterWorldData load(CompoundTag tag) {
        JutsuMasterWorldData data = new JutsuMasterWorldData();
        for (EntityElementalMaster.Style style : EntityElementalMaster.Style.values()) {
            String key = style.name().toLowerCase(Locale.ROOT);
            if (tag.m_128441_(key)) {
                data.entries.get(style).read(tag.m_128469_(key));
            }
        }
        return data;
    }

    /**
     * Writes every style, empty ones included, under its lower-case name, so the key set is the
     * same on each save.
     */
    public CompoundTag m_7176_(CompoundTag tag) {
        for (Map.Entry<EntityElementalMaster.Style, Entry> mapEntry : this.entries.entrySet()) {
            CompoundTag inner = new CompoundTag();
            mapEntry.getValue().write(inner);
            tag.m_128365_(mapEntry.getKey().name().toLowerCase(Locale.ROOT), inner);
        }
        return tag;
    }

    public Entry get(EntityElementalMaster.Style style) {
        return this.entries.get(style);
    }

    /**
     * Also clears the respawn target, so canRespawn holds until the next scheduleRespawn.
     */
    public void setOfficial(EntityElementalMaster.Style style, UUID uuid, BlockPos pos, long gameTime) {
        Entry entry = get(style);
        entry.uuid = uuid;
        entry.pos = pos.m_7949_();
        entry.lastSeenGameTime = gameTime;
        entry.nextRespawnGameTime = 0L;
        m_77762_();
    }

    public void setSpawnPos(EntityElementalMaster.Style style, BlockPos pos) {
        Entry entry = get(style);
        entry.pos = pos.m_7949_();
        m_77762_();
    }

    /**
     * Sets a target only when none is pending or the new one is sooner. For example, with 1200
     * pending, a call at 600 with a delay of 1200 computes 1800 and leaves 1200 in place.
     */
    public void scheduleRespawn(EntityElementalMaster.Style style, long gameTime, long delayTicks) {
        Entry entry = get(style);
        long target = gameTime + delayTicks;
        if (entry.nextRespawnGameTime == 0 || entry.nextRespawnGameTime > target) {
            entry.nextRespawnGameTime = target;
            m_77762_();
        }
    }

    /**
     * Marks the data dirty only when a field changes; the spawner calls this with a new gameTime
     * at each check, so the last seen time alone makes every such call dirty.
     */
    public void markSeen(EntityElementalMaster.Style style, UUID uuid, BlockPos pos, long gameTime) {
        Entry entry = get(style);
        boolean dirty = false;
        if (!uuid.equals(entry.uuid)) {
            entry.uuid = uuid;
            dirty = true;
        }
        if (entry.pos == null || !entry.pos.equals(pos)) {
            entry.pos = pos.m_7949_();
            dirty = true;
        }
        if (entry.lastSeenGameTime != gameTime) {
            entry.lastSeenGameTime = gameTime;
            dirty = true;
        }
        if (entry.nextRespawnGameTime != 0) {
            entry.nextRespawnGameTime = 0;
            dirty = true;
        }
        if (dirty) {
            m_77762_();
        }
    }

    /**
     * A nextRespawnGameTime of 0 means no respawn is pending.
     */
    public static class Entry {
        @Nullable
        private UUID uuid;
        @Nullable
        private BlockPos pos;
        private long lastSeenGameTime;
        private long nextRespawnGameTime;

        @Nullable
        public UUID uuid() {
            return this.uuid;
        }

        @Nullable
        public BlockPos pos() {
            return this.pos;
        }

        public long lastSeenGameTime() {
            return this.lastSeenGameTime;
        }

        public long nextRespawnGameTime() {
            return this.nextRespawnGameTime;
        }

        public boolean hasSpawnPos() {
            return this.pos != null;
        }

        /**
         * For example, a target of 1200 allows a respawn at 1200 and later, and 0 allows one at
         * any time.
         */
        public boolean canRespawn(long gameTime) {
            return this.nextRespawnGameTime == 0 || gameTime >= this.nextRespawnGameTime;
        }

        /**
         * A position is read only when x is present, and y and z are then read with it. Missing
         * long values read as 0, so no respawn is pending.
         */
        private void read(CompoundTag tag) {
            if (tag.m_128403_("uuid")) {
                this.uuid = tag.m_128342_("uuid");
            }
            if (tag.m_128441_("x")) {
                this.pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            }
            this.lastSeenGameTime = tag.m_128454_("lastSeenGameTime");
            this.nextRespawnGameTime = tag.m_128454_("nextRespawnGameTime");
        }

        /**
         * The UUID and position are written only when set, matching the presence checks in read.
         */
        private void write(CompoundTag tag) {
            if (this.uuid != null) {
                tag.m_128362_("uuid", this.uuid);
            }
            if (this.pos != null) {
                tag.m_128405_("x", this.pos.m_123341_());
                tag.m_128405_("y", this.pos.m_123342_());
                tag.m_128405_("z", this.pos.m_123343_());
            }
            tag.m_128356_("lastSeenGameTime", this.lastSeenGameTime);
            tag.m_128356_("nextRespawnGameTime", this.nextRespawnGameTime);
        }
    }
}
