/*
 * Immutable link from an NPC identity to the dialogue it starts with and the missions it offers,
 * with NBT save and load. The compact constructor requires an identity and normalises the mission
 * list. save writes Npc, an optional Dialogue and a Missions list of Id entries; load reads the
 * same keys back and skips mission ids that come back null. The without-methods return updated
 * copies, or this when nothing changes.
 */
package net.quavivel.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

public record NYDONpcInteractionBinding(ResourceLocation npcIdentity, ResourceLocation startDialogue, List<ResourceLocation> offeredMissions) {
    public NYDONpcInteractionBinding {
        if (npcIdentity == null) throw new IllegalArgumentException("NPC identity is required");
        // Nulls are dropped, duplicates removed keeping the first, and at most 32 kept; for
        // example, [a, null, a, b] becomes [a, b]. The list from toList is unmodifiable.
        offeredMissions = offeredMissions == null ? List.of() : offeredMissions.stream().filter(Objects::nonNull).distinct().limit(32).toList();
    }
    public NYDONpcInteractionBinding(ResourceLocation npcIdentity, ResourceLocation startDialogue) { this(npcIdentity, startDialogue, List.of()); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Npc", npcIdentity.toString());
        if (startDialogue != null) tag.m_128359_("Dialogue", startDialogue.toString());
        ListTag missions = new ListTag();
        offeredMissions.forEach(value -> { CompoundTag entry = new CompoundTag(); entry.m_128359_("Id", value.toString()); missions.add(entry); });
        tag.m_128365_("Missions", missions);
        return tag;
    }

    public NYDONpcInteractionBinding withoutMission(ResourceLocation missionId) {
        // Returns this when the id is null or absent, instead of building an identical copy.
        if (missionId == null || !offeredMissions.contains(missionId)) return this;
        return new NYDONpcInteractionBinding(npcIdentity, startDialogue, offeredMissions.stream().filter(value -> !value.equals(missionId)).toList());
    }

    public NYDONpcInteractionBinding withoutDialogue(ResourceLocation dialogueId) {
        // Clears the start dialogue only when it matches the given id; open then finds null and
        // offers no dialogue.
        if (dialogueId == null || !dialogueId.equals(startDialogue)) return this;
        return new NYDONpcInteractionBinding(npcIdentity, null, offeredMissions);
    }

    public static NYDONpcInteractionBinding load(CompoundTag tag) {
        ResourceLocation npc = ResourceLocation.m_135820_(tag.m_128461_("Npc"));
        // A missing or unreadable Npc value aborts the load with an exception rather than
        // producing a binding without an identity.
        if (npc == null) throw new IllegalArgumentException("Invalid NPC binding");
        String dialogue = tag.m_128461_("Dialogue");
        ArrayList<ResourceLocation> missions = new ArrayList<>();
        ListTag list = tag.m_128437_("Missions", 10);
        for (int i = 0; i < list.size(); i++) {
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128728_(i).m_128461_("Id"));
            if (id != null) missions.add(id);
        }
        // A blank Dialogue value becomes a null start dialogue, matching save, which omits the key
        // when there is none.
        return new NYDONpcInteractionBinding(npc, dialogue.isBlank() ? null : ResourceLocation.m_135820_(dialogue), missions);
    }
}
