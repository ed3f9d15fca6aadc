/*
 * Immutable record of where one custom NPC respawns and which faction and shop it belongs to,
 * keyed by a UUID that survives respawns. The compact constructor rejects a missing id or
 * dimension and replaces any other missing or bad value with a default, so every instance can be
 * saved. save writes flat NBT keys. load reads them back, and for entries without a Faction key it
 * takes faction and shop from an embedded Config compound.
 */
package net.quavivel.customnpc;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.quavivel.ai.NYDOAIFactions;

/**
 * Durable identity and respawn anchor for one custom NPC.
 */
public record NYDOCustomNpcPlacement(
        UUID instanceId,
        ResourceLocation dimension,
        BlockPos anchor,
        float yaw,
        ResourceLocation factionId,
        @Nullable ResourceLocation shopId) {
    /**
     * Id and dimension have no sensible default, so they throw. A null anchor falls back to a
     * fixed BlockPos constant, a NaN or infinite yaw becomes 0 before it passes through Mth, and a
     * null faction becomes the neutral faction, which save relies on when it calls toString.
     */
    public NYDOCustomNpcPlacement {
        if (instanceId == null) throw new IllegalArgumentException("NYDO NPC instance id is required");
        if (dimension == null) throw new IllegalArgumentException("NYDO NPC dimension is required");
        anchor = anchor == null ? BlockPos.f_121853_ : anchor.m_7949_();
        yaw = Float.isFinite(yaw) ? Mth.m_14177_(yaw) : 0.0F;
        factionId = factionId == null ? NYDOAIFactions.NEUTRAL_ID : factionId;
    }

    /**
     * Copies faction and custom shop from the config; a null config gives the neutral faction and
     * no shop.
     */
    public NYDOCustomNpcPlacement(UUID instanceId, ResourceLocation dimension, BlockPos anchor,
                                  float yaw, NYDOCustomNpcConfig config) {
        this(instanceId, dimension, anchor, yaw,
                config == null ? NYDOAIFactions.NEUTRAL_ID : config.factionId(),
                config == null ? null : config.customShopId());
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("InstanceId", instanceId);
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128405_("X", anchor.m_123341_());
        tag.m_128405_("Y", anchor.m_123342_());
        tag.m_128405_("Z", anchor.m_123343_());
        tag.m_128350_("Yaw", yaw);
        tag.m_128359_("Faction", factionId.toString());
        // Shop is optional, so the key is left out rather than written empty; load reads a missing
        // key as no shop.
        if (shopId != null) tag.m_128359_("Shop", shopId.toString());
        return tag;
    }

    public static NYDOCustomNpcPlacement load(CompoundTag tag) {
        // The dimension is parsed before the validity check. If parsing yields null, the entry is
        // rejected with IllegalArgumentException, which the saved-data loader catches for each
        // entry separately.
        ResourceLocation dimension = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
        if (tag == null || !tag.m_128403_("InstanceId") || dimension == null) {
            throw new IllegalArgumentException("Invalid NYDO NPC placement entry");
        }
        // Absent keys stay null so older entries fall back to their embedded config
        ResourceLocation faction = tag.m_128441_("Faction")
                ? ResourceLocation.m_135820_(tag.m_128461_("Faction")) : null;
        ResourceLocation shop = tag.m_128441_("Shop")
                ? ResourceLocation.m_135820_(tag.m_128461_("Shop")) : null;
        // The legacy fallback runs only when there is no Faction key, so an entry with Faction but
        // no Shop keeps a null shop. When the fallback does run, the legacy config's shop replaces
        // any Shop value read above.
        if (faction == null && tag.m_128425_("Config", 10)) {
            NYDOCustomNpcConfig legacy = NYDOCustomNpcConfig.load(tag.m_128469_("Config"));
            faction = legacy.factionId();
            shop = legacy.customShopId();
        }
        return new NYDOCustomNpcPlacement(tag.m_128342_("InstanceId"), dimension,
                new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z")),
                tag.m_128457_("Yaw"), faction, shop);
    }
}
