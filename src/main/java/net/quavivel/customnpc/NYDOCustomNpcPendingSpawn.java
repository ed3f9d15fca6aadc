/*
 * Holds one queued NPC spawn: an instance id, a dimension, a position and yaw, the game time it is
 * due, and the config to spawn with. The compact constructor normalizes every field, and save and
 * load move the record to and from a CompoundTag. Values read from a tag pass through that same
 * normalization.
 */
package net.quavivel.customnpc;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * A queued NPC spawn at a dimension position, due at a given game time.
 *
 * @param config A deep copy of the configuration to spawn with.
 */
public record NYDOCustomNpcPendingSpawn(
        UUID instanceId, ResourceLocation dimension, BlockPos position, float yaw, long dueGameTime,
        NYDOCustomNpcConfig config
) {
    /**
     * Normalizes every way of building the record. A missing instanceId gets a random UUID, and a
     * null dimension throws. Non-finite yaw becomes 0.0F. A negative dueGameTime is clamped, for
     * example -20 becomes 0. The config is copied through save then load, so later changes to the
     * caller's object do not reach this record.
     */
    public NYDOCustomNpcPendingSpawn {
        instanceId = instanceId == null ? UUID.randomUUID() : instanceId;
        if (dimension == null) { throw new IllegalArgumentException("dimension"); }
        position = position == null ? BlockPos.f_121853_ : position.m_7949_();
        yaw = Float.isFinite(yaw) ? Mth.m_14177_(yaw) : 0.0F;
        dueGameTime = Math.max(0L, dueGameTime);
        config = config == null ? NYDOCustomNpcConfig.defaults() : NYDOCustomNpcConfig.load(config.save());
    }

    /**
     * Convenience form that always draws a fresh random instance id.
     */
    public NYDOCustomNpcPendingSpawn(
            ResourceLocation dimension, BlockPos position, float yaw, long dueGameTime,
            NYDOCustomNpcConfig config
    ) {
        this(UUID.randomUUID(), dimension, position, yaw, dueGameTime, config);
    }

    /**
     * Stores the position as three separate int keys X, Y and Z, and the config as a nested tag
     * under Config.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("InstanceId", instanceId);
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128405_("X", position.m_123341_());
        tag.m_128405_("Y", position.m_123342_());
        tag.m_128405_("Z", position.m_123343_());
        tag.m_128350_("Yaw", yaw);
        tag.m_128356_("DueGameTime", dueGameTime);
        tag.m_128365_("Config", config.save());
        return tag;
    }

    /**
     * Throws unless a dimension can be built from the tag and a Config entry exists. A missing
     * InstanceId gets a new random UUID, so reloading the same tag twice yields different ids.
     */
    public static NYDOCustomNpcPendingSpawn load(CompoundTag tag) {
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
        if (dimension == null || !tag.m_128441_("Config")) {
            throw new IllegalArgumentException("Invalid NYDO pending spawn");
        }
        UUID instanceId = tag.m_128403_("InstanceId") ? tag.m_128342_("InstanceId") : UUID.randomUUID();
        return new NYDOCustomNpcPendingSpawn(
                instanceId,
                dimension,
                new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")),
                tag.m_128457_("Yaw"), tag.m_128454_("DueGameTime"),
                NYDOCustomNpcConfig.load(tag.m_128469_("Config"))
        );
    }
}
