/*
 * Holds one dialogue node: id, title, text, up to eight options, prerequisite mission ids,
 * availability rules and the once-per-player and enabled flags. The compact constructor cleans
 * every field, so the seven-argument constructor, which supplies ALWAYS, and load both yield the
 * same bounded shape. save builds the tag that NYDODialogueNetwork.sendOpen sends to clients, and
 * load rebuilds a definition from such a tag. A null or unparsable id is the only input that makes
 * construction fail.
 */
package net.quavivel.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public record NYDODialogueDefinition(
    ResourceLocation id,
    String title,
    String text,
    List<NYDODialogueOption> options,
    List<ResourceLocation> prerequisites,
    NYDODialogueAvailability availability,
    boolean oncePerPlayer,
    boolean enabled
) {
    public static final int MAX_OPTIONS = 8;

    public NYDODialogueDefinition {
        if (id == null) throw new IllegalArgumentException("Dialogue id is required");
        // A blank or null title falls back to a string taken from the id and is cut to 120
        // characters; text falls back to "..." and is cut to 4096.
        title = NYDODialogueOption.sanitize(title, id.m_135815_(), 120);
        text = NYDODialogueOption.sanitize(text, "...", 4096);
        // Options lose nulls and are cut to the first MAX_OPTIONS, but duplicates are kept, unlike
        // prerequisites.
        options = options == null ? List.of() : options.stream()
            .filter(Objects::nonNull)
            .limit(MAX_OPTIONS)
            .toList();
        // Prerequisites lose nulls and duplicates and are capped at 32, keeping their first-seen
        // order.
        prerequisites = prerequisites == null ? List.of() : prerequisites.stream()
            .filter(Objects::nonNull)
            .distinct()
            .limit(32)
            .toList();
        availability = availability == null ? NYDODialogueAvailability.ALWAYS : availability;
    }

    /**
     * Builds a definition with the ALWAYS availability, so it is unrestricted apart from
     * prerequisites and the two flags.
     */
    public NYDODialogueDefinition(
        ResourceLocation id,
        String title,
        String text,
        List<NYDODialogueOption> options,
        List<ResourceLocation> prerequisites,
        boolean oncePerPlayer,
        boolean enabled
    ) {
        this(id, title, text, options, prerequisites, NYDODialogueAvailability.ALWAYS, oncePerPlayer, enabled);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id.toString());
        tag.m_128359_("Title", title);
        tag.m_128359_("Text", text);
        ListTag savedOptions = new ListTag();
        options.forEach(option -> savedOptions.add(option.save()));
        tag.m_128365_("Options", savedOptions);
        ListTag savedPrerequisites = new ListTag();
        // Each prerequisite becomes a compound entry holding an "Id" string, the same entry shape
        // NYDODialogueAvailability uses for its id lists.
        prerequisites.forEach(missionId -> {
            CompoundTag missionTag = new CompoundTag();
            missionTag.m_128359_("Id", missionId.toString());
            savedPrerequisites.add(missionTag);
        });
        tag.m_128365_("Prerequisites", savedPrerequisites);
        tag.m_128365_("Availability", availability.save());
        tag.m_128379_("Once", oncePerPlayer);
        tag.m_128379_("Enabled", enabled);
        return tag;
    }

    public static NYDODialogueDefinition load(CompoundTag tag) {
        // An id that does not parse is fatal here, while bad prerequisite ids further down are
        // only skipped.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
        if (id == null) throw new IllegalArgumentException("Invalid dialogue id");
        List<NYDODialogueOption> options = new ArrayList<>();
        ListTag optionList = tag.m_128437_("Options", 10);
        // Only the first MAX_OPTIONS entries are read, so extra saved options are never parsed.
        for (int index = 0; index < Math.min(MAX_OPTIONS, optionList.size()); index++) {
            options.add(NYDODialogueOption.load(optionList.m_128728_(index)));
        }
        List<ResourceLocation> prerequisites = new ArrayList<>();
        ListTag prerequisiteList = tag.m_128437_("Prerequisites", 10);
        for (int index = 0; index < prerequisiteList.size(); index++) {
            ResourceLocation missionId = ResourceLocation.m_135820_(prerequisiteList.m_128728_(index).m_128461_("Id"));
            // Unparsable prerequisite ids are dropped; duplicates and the cap of 32 are handled by
            // the constructor.
            if (missionId != null) prerequisites.add(missionId);
        }
        // Availability is read only when stored as a compound (type 10), otherwise ALWAYS is used;
        // a missing Enabled key counts as enabled, while Once is read as stored.
        return new NYDODialogueDefinition(
            id,
            tag.m_128461_("Title"),
            tag.m_128461_("Text"),
            options,
            prerequisites,
            tag.m_128425_("Availability", 10)
                ? NYDODialogueAvailability.load(tag.m_128469_("Availability"))
                : NYDODialogueAvailability.ALWAYS,
            tag.m_128471_("Once"),
            !tag.m_128441_("Enabled") || tag.m_128471_("Enabled"));
    }
}
