/*
 * Static helpers and tuning constants for the Crystal Release abilities. The track,
 * getTrackedEntity and clearTracked methods share one record: an int under a caller-chosen key in
 * the owner's persistent data. track writes that int from the entity, getTrackedEntity resolves it
 * through the owner's level, and clearTracked removes it. isUsableGround is separate from that
 * record and tests one block position.
 */
package net.quavivel;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class CrystalRelease {
    public static final String ARMOR_ENTITY_ID = "CrystalArmorEntityId";
    public static final String THORNS_ENTITY_ID = "CrystalThornsEntityId";
    public static final String RAY_ENTITY_ID = "CrystalRayEntityId";
    public static final int CRYSTAL_COLOR = 0xA0FFFFFF;

    // Crystal Release tuning is centralized here.
    public static final int ARMOR_STRENGTH_AMPLIFIER = 9;
    public static final int ARMOR_CHAKRA_INTERVAL = 20;
    public static final int PRISON_GROW_TICKS = 10;
    public static final int PRISON_SHARD_LIFETIME = 100;
    public static final int THORNS_CONTROLLER_INITIAL_LIFE = 5;
    public static final int THORNS_SPIKE_GROW_TICKS = 10;
    public static final int RAY_PLATFORM_DURATION = 600;
    public static final int RAY_COOLDOWN_TICKS = 1800;
    public static final int RAY_BEAM_WAIT_TICKS = 10;
    public static final int RAY_BEAM_DURATION = 60;

    /**
     * Private so the class is never instantiated; every member is static.
     */
    private CrystalRelease() {}

    /**
     * Returns null for a null owner or key, or when the key check on the persistent data fails;
     * otherwise the stored int is looked up in the owner's current level.
     */
    public static Entity getTrackedEntity(LivingEntity owner, String key) {
        if (owner == null || key == null) return null;
        CompoundTag data = owner.getPersistentData();
        return data.m_128441_(key) ? owner.m_9236_().m_6815_(data.m_128451_(key)) : null;
    }

    public static void track(LivingEntity owner, String key, Entity entity) {
        if (owner == null || key == null || entity == null) return;
        // Writing under an existing key replaces the previous entry, so each key holds at most one
        // entity per owner.
        owner.getPersistentData().m_128405_(key, entity.m_19879_());
    }

    public static void clearTracked(LivingEntity owner, String key, Entity expected) {
        if (owner == null || key == null) return;
        CompoundTag data = owner.getPersistentData();
        // Removes the key when it is absent, when expected is null, or when the stored int equals
        // expected's. Example: the record holds 42 for a new entity and an older entity with 17
        // calls this. 42 differs from 17, so the newer entry is kept.
        if (!data.m_128441_(key) || expected == null || data.m_128451_(key) == expected.m_19879_()) data.m_128473_(key);
    }

    // Ground is usable when the block there has a non-empty collision shape.
    public static boolean isUsableGround(Level level, int x, int y, int z) {
        return !level.m_8055_(new BlockPos(x, y, z)).m_60812_(level, new BlockPos(x, y, z)).m_83281_();
    }
}
