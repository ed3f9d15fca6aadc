/*
 * Snapshots an entity so it can be put back after an arena. The snapshot holds dimension,
 * position, velocity, rotation, game mode for players, vehicle, fall distance, fire and air, plus
 * dead and returned flags. capture builds it from a live entity, and save and load round-trip it
 * through an NBT compound using the same keys. Every field except the two flags is final, so only
 * those flags can change after capture.
 */
package com.sysalix.voidscythe.v6.arena;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class ArenaReturnPoint {
    public final UUID entityId;
    public final String dimension;
    public final double x;
    public final double y;
    public final double z;
    public final double vx;
    public final double vy;
    public final double vz;
    public final float yaw;
    public final float pitch;
    public final boolean player;
    public final String gameMode;
    public final UUID vehicleId;
    public final float fallDistance;
    public final int fireTicks;
    public final int airSupply;
    /**
     * Both flags start false from capture; they are the only mutable fields and are saved and
     * restored with the rest.
     */
    public boolean dead;
    public boolean returned;

    private ArenaReturnPoint(UUID entityId, String dimension, double x, double y, double z,
                             double vx, double vy, double vz, float yaw, float pitch, boolean player,
                             String gameMode, UUID vehicleId, float fallDistance, int fireTicks,
                             int airSupply, boolean dead, boolean returned) {
        this.entityId = entityId;
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.z = z;
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        this.yaw = yaw;
        this.pitch = pitch;
        this.player = player;
        this.gameMode = gameMode;
        this.vehicleId = vehicleId;
        this.fallDistance = fallDistance;
        this.fireTicks = fireTicks;
        this.airSupply = airSupply;
        this.dead = dead;
        this.returned = returned;
    }

    public static ArenaReturnPoint capture(Entity entity) {
        Vec3 velocity = entity.m_20184_();
        boolean isPlayer = entity instanceof ServerPlayer;
        // Only a ServerPlayer records a game mode name; every other entity stores an empty string.
        String mode = isPlayer ? ((ServerPlayer) entity).f_8941_.m_9290_().m_46405_() : "";
        // Stores the vehicle's UUID rather than the vehicle itself, and null when the entity rides
        // nothing.
        UUID vehicle = entity.m_20202_() == null ? null : entity.m_20202_().m_20148_();
        // The dimension is stored as the string form of its resource location, so it can be
        // written into the tag.
        return new ArenaReturnPoint(entity.m_20148_(), entity.m_9236_().m_46472_().m_135782_().toString(),
                entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), velocity.f_82479_, velocity.f_82480_,
                velocity.f_82481_, entity.m_146908_(), entity.m_146909_(), isPlayer, mode, vehicle, entity.f_19789_,
                entity.m_20094_(), entity.m_20146_(), false, false);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("entity", entityId);
        tag.m_128359_("dimension", dimension);
        tag.m_128347_("x", x);
        tag.m_128347_("y", y);
        tag.m_128347_("z", z);
        tag.m_128347_("vx", vx);
        tag.m_128347_("vy", vy);
        tag.m_128347_("vz", vz);
        tag.m_128350_("yaw", yaw);
        tag.m_128350_("pitch", pitch);
        tag.m_128379_("player", player);
        tag.m_128359_("gameMode", gameMode);
        // The vehicle key is written only when there is a vehicle; load maps a missing key back to
        // null.
        if (vehicleId != null) {
            tag.m_128362_("vehicle", vehicleId);
        }
        tag.m_128350_("fallDistance", fallDistance);
        tag.m_128405_("fireTicks", fireTicks);
        tag.m_128405_("airSupply", airSupply);
        tag.m_128379_("dead", dead);
        tag.m_128379_("returned", returned);
        return tag;
    }

    public static ArenaReturnPoint load(CompoundTag tag) {
        String dimension = tag.m_128461_("dimension");
        // When the stored dimension string fails this ResourceLocation check and yields null, the
        // point falls back to the overworld instead of keeping an invalid id.
        if (ResourceLocation.m_135820_(dimension) == null) {
            dimension = "minecraft:overworld";
        }
        // Argument order must match the private constructor exactly: several adjacent parameters
        // share a type, so a swap would still compile.
        return new ArenaReturnPoint(tag.m_128342_("entity"), dimension, tag.m_128459_("x"), tag.m_128459_("y"),
                tag.m_128459_("z"), tag.m_128459_("vx"), tag.m_128459_("vy"), tag.m_128459_("vz"),
                tag.m_128457_("yaw"), tag.m_128457_("pitch"), tag.m_128471_("player"),
                tag.m_128461_("gameMode"), tag.m_128403_("vehicle") ? tag.m_128342_("vehicle") : null,
                tag.m_128457_("fallDistance"), tag.m_128451_("fireTicks"), tag.m_128451_("airSupply"),
                tag.m_128471_("dead"), tag.m_128471_("returned"));
    }
}
