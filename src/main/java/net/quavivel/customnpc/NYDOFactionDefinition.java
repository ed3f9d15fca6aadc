/*
 * Defines an immutable faction record whose compact constructor normalizes every field, so values
 * built directly and values read by load follow the same rules. save writes the id, name, color,
 * default disposition and relation list to a tag. load reads them back, skipping bad relations and
 * rejecting a bad id. toProfile passes the default and each relation into an NYDOAIFactionProfile
 * builder.
 */
package net.quavivel.customnpc;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.ai.NYDOAIFactionDisposition;
import net.quavivel.ai.NYDOAIFactionProfile;

public record NYDOFactionDefinition(
    ResourceLocation id,
    String displayName,
    int color,
    NYDOAIFactionDisposition defaultDisposition,
    Map<ResourceLocation, NYDOAIFactionDisposition> relations) {
  public static final int MAX_RELATIONS = 128;

  /**
   * Every instance goes through these checks, including copies rebuilt in the world data.
   */
  public NYDOFactionDefinition {
    if (id == null) {
      throw new IllegalArgumentException("Faction id is required");
    }
    // A blank or missing name falls back to id.m_135815_(), capped at 48 characters.
    displayName = sanitizeText(displayName, id.m_135815_(), 48);
    // Keeps only the low 24 bits, so 0xFF112233 becomes 0x112233.
    color &= 0xFFFFFF;
    defaultDisposition = defaultDisposition == null ? NYDOAIFactionDisposition.NEUTRAL : defaultDisposition;
    LinkedHashMap<ResourceLocation, NYDOAIFactionDisposition> safe = new LinkedHashMap<>();
    if (relations != null) {
      // Null keys or values are dropped, and the first 128 valid entries in the map's iteration
      // order are kept.
      relations.entrySet().stream()
          .filter(entry -> entry.getKey() != null && entry.getValue() != null)
          .limit(MAX_RELATIONS)
          .forEach(entry -> safe.put(entry.getKey(), entry.getValue()));
    }
    // Added after the limit, so a faction is always its own ALLY and the map can hold 129 entries.
    safe.put(id, NYDOAIFactionDisposition.ALLY);
    // Map.copyOf gives an immutable map with no defined iteration order, so saved relation order
    // can differ between runs.
    relations = Map.copyOf(safe);
  }

  public NYDOAIFactionProfile toProfile() {
    NYDOAIFactionProfile.Builder builder =
        NYDOAIFactionProfile.builder(id).defaultDisposition(defaultDisposition);
    relations.forEach(builder::relation);
    return builder.build();
  }

  public CompoundTag save() {
    CompoundTag tag = new CompoundTag();
    tag.m_128359_("Id", id.toString());
    tag.m_128359_("Name", displayName);
    tag.m_128405_("Color", color);
    tag.m_128359_("Default", defaultDisposition.name());
    ListTag list = new ListTag();
    relations.forEach(
        (target, disposition) -> {
          CompoundTag relation = new CompoundTag();
          relation.m_128359_("Target", target.toString());
          relation.m_128359_("Disposition", disposition.name());
          list.add(relation);
        });
    tag.m_128365_("Relations", list);
    return tag;
  }

  public static NYDOFactionDefinition load(CompoundTag tag) {
    // A null result from parsing is rejected with IllegalArgumentException, which the world data's
    // loaders catch to skip the faction.
    ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
    if (id == null) {
      throw new IllegalArgumentException("Invalid faction id");
    }
    LinkedHashMap<ResourceLocation, NYDOAIFactionDisposition> relations = new LinkedHashMap<>();
    ListTag list = tag.m_128437_("Relations", 10);
    for (int i = 0; i < Math.min(list.size(), MAX_RELATIONS); i++) {
      CompoundTag relation = list.m_128728_(i);
      ResourceLocation target = ResourceLocation.m_135820_(relation.m_128461_("Target"));
      NYDOAIFactionDisposition disposition =
          enumValue(relation.m_128461_("Disposition"), null);
      // A relation with an unparsable target or an unknown disposition name is skipped, but still
      // counts toward the 128 positions read.
      if (target != null && disposition != null) {
        relations.put(target, disposition);
      }
    }
    return new NYDOFactionDefinition(
        id,
        tag.m_128461_("Name"),
        tag.m_128451_("Color"),
        enumValue(tag.m_128461_("Default"), NYDOAIFactionDisposition.NEUTRAL),
        relations);
  }

  /**
   * Unknown or empty names make valueOf throw IllegalArgumentException, and the fallback is
   * returned instead.
   */
  private static NYDOAIFactionDisposition enumValue(String value, NYDOAIFactionDisposition fallback) {
    try {
      return NYDOAIFactionDisposition.valueOf(value);
    } catch (IllegalArgumentException exception) {
      return fallback;
    }
  }

  static String sanitizeText(String value, String fallback, int maximum) {
    String clean = value == null ? "" : value.replaceAll("[\\p{Cntrl}\\u00A7]", "").trim();
    if (clean.isEmpty()) {
      clean = fallback;
    }
    return clean.substring(0, Math.min(maximum, clean.length()));
  }
}
