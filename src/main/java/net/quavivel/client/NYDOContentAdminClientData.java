/*
 * Assembles a content-editor snapshot that arrives as one or more NBT pages and publishes it for
 * the client. merge gathers missions, dialogues, bindings, factions and NPC targets into pending
 * lists. Only after the last page of one revision has arrived in order does it copy them into the
 * immutable lists that the accessors return. validationLibrary rebuilds a world-data object from
 * those published lists.
 */
package net.quavivel.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.customnpc.NYDOFactionDefinition;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.mission.NYDOMissionDefinition;

public final class NYDOContentAdminClientData {
	/**
	 * NPC location parsed from a Targets entry; one is built only when both Id and Dimension
	 * parse.
	 */
	public record NpcTarget(ResourceLocation id, String name, ResourceLocation dimension, BlockPos position) {}

	/**
	 * Published snapshot lists, replaced as a whole by merge and never changed in place.
	 */
	private static List<NYDOMissionDefinition> missions = List.of();
	private static List<NYDODialogueDefinition> dialogues = List.of();
	private static List<NYDONpcInteractionBinding> bindings = List.of();
	private static List<NYDOFactionDefinition> factions = List.of();
	private static List<NpcTarget> targets = List.of();
	/**
	 * Stays -1 until the first complete snapshot is published.
	 */
	private static long revision = -1L;

	/**
	 * Buffers for the snapshot being received; cleared whenever a page 0 arrives.
	 */
	private static final ArrayList<NYDOMissionDefinition> pendingMissions = new ArrayList<>();
	private static final ArrayList<NYDODialogueDefinition> pendingDialogues = new ArrayList<>();
	private static final ArrayList<NYDONpcInteractionBinding> pendingBindings = new ArrayList<>();
	private static final ArrayList<NYDOFactionDefinition> pendingFactions = new ArrayList<>();
	private static final ArrayList<NpcTarget> pendingTargets = new ArrayList<>();
	private static long pendingRevision = -1L;
	/**
	 * Index of the next page merge will accept for pendingRevision.
	 */
	private static int expectedPage;

	private NYDOContentAdminClientData() {}

	/**
	 * Returns true only when this call completes and publishes a snapshot; a rejected or
	 * intermediate page returns false and leaves the published lists unchanged.
	 */
	public static boolean merge(CompoundTag root) {
		if (root == null) return false;
		boolean paged = root.m_128471_("Paged");
		int page = paged ? root.m_128451_("Page") : 0;
		// An unpaged tag counts as page 0 of 1, and a paged tag whose Pages is 0 or negative is
		// treated as having one page.
		int pages = paged ? Math.max(1, root.m_128451_("Pages")) : 1;
		long incomingRevision = root.m_128454_("Revision");
		// Any page 0 restarts the buffers, dropping a partly received revision.
		if (page == 0) {
			pendingMissions.clear();
			pendingDialogues.clear();
			pendingBindings.clear();
			pendingFactions.clear();
			pendingTargets.clear();
			pendingRevision = incomingRevision;
			expectedPage = 0;
		}
		// Example with three pages of revision 7: page 2 before page 1, a revision 8 page without
		// its own page 0, or a page 3 are all rejected, and the buffers keep what was already
		// accepted.
		if (incomingRevision != pendingRevision || page != expectedPage || page >= pages) return false;

		// 10 = compound tag type
		ListTag missionTags = root.m_128437_("Missions", 10);
		// A malformed entry is dropped, and the remaining entries of that list and page are still
		// kept.
		for (int i = 0; i < missionTags.size(); i++) {
			try {
				pendingMissions.add(NYDOMissionDefinition.load(missionTags.m_128728_(i)));
			} catch (IllegalArgumentException ignored) {
				// A malformed entry never poisons the complete editor snapshot.
			}
		}
		ListTag dialogueTags = root.m_128437_("Dialogues", 10);
		for (int i = 0; i < dialogueTags.size(); i++) {
			try {
				pendingDialogues.add(NYDODialogueDefinition.load(dialogueTags.m_128728_(i)));
			} catch (IllegalArgumentException ignored) {
				// A malformed entry never poisons the complete editor snapshot.
			}
		}
		ListTag bindingTags = root.m_128437_("Bindings", 10);
		for (int i = 0; i < bindingTags.size(); i++) {
			try {
				pendingBindings.add(NYDONpcInteractionBinding.load(bindingTags.m_128728_(i)));
			} catch (IllegalArgumentException ignored) {
				// A malformed entry never poisons the complete editor snapshot.
			}
		}
		ListTag factionTags = root.m_128437_("Factions", 10);
		for (int i = 0; i < factionTags.size(); i++) {
			try {
				pendingFactions.add(NYDOFactionDefinition.load(factionTags.m_128728_(i)));
			} catch (IllegalArgumentException ignored) {
				// A malformed entry never poisons the complete editor snapshot.
			}
		}
		ListTag targetTags = root.m_128437_("Targets", 10);
		for (int i = 0; i < targetTags.size(); i++) {
			CompoundTag tag = targetTags.m_128728_(i);
			// Target entries are dropped when either Id or Dimension fails to parse.
			ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Id"));
			ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
			if (id != null && dimension != null) {
				pendingTargets.add(new NpcTarget(id, tag.m_128461_("Name"), dimension, new BlockPos(
						tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"))));
			}
		}
		// Example with Pages set to 3: after pages 0 and 1 this returns false, and after page 2
		// expectedPage reaches 3 and the snapshot is published.
		expectedPage++;
		if (expectedPage < pages) return false;

		// The copies detach the published lists from the buffers, which the next page 0 clears.
		missions = List.copyOf(pendingMissions);
		dialogues = List.copyOf(pendingDialogues);
		bindings = List.copyOf(pendingBindings);
		factions = List.copyOf(pendingFactions);
		targets = List.copyOf(pendingTargets);
		revision = pendingRevision;
		return true;
	}

	public static List<NYDOMissionDefinition> missions() {
		return missions;
	}

	public static List<NYDODialogueDefinition> dialogues() {
		return dialogues;
	}

	public static List<NYDONpcInteractionBinding> bindings() {
		return bindings;
	}

	public static List<NYDOFactionDefinition> factions() {
		return factions;
	}

	public static List<NpcTarget> targets() {
		return targets;
	}

	public static long revision() {
		return revision;
	}

	/**
	 * Creates a local validation library from the received factions, missions, dialogues and bindings.
	 */
	public static NYDOCustomNpcWorldData validationLibrary() {
		// Builds a new library on every call, adding factions first and bindings last.
		NYDOCustomNpcWorldData library = new NYDOCustomNpcWorldData();
		factions.forEach(library::putFaction);
		missions.forEach(library::putMission);
		dialogues.forEach(library::putDialogue);
		bindings.forEach(library::putInteractionBinding);
		return library;
	}
}
