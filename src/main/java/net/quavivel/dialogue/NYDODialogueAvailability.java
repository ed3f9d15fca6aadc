/*
 * Describes when a dialogue or option may be shown to a player: ninja-level bounds, a day or night
 * window, mission requirements and read-dialogue requirements, all tested by isAvailable. The
 * compact constructor normalizes every input, so ALWAYS, load and hand-built instances all have
 * bounds in [0, 1e9], a non-null window and null-free, duplicate-free lists of at most 32 ids.
 * save and load use the same tag keys, and load turns a null or empty tag into ALWAYS.
 */
package net.quavivel.dialogue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.quavivel.PlayerTracker;
import net.quavivel.mission.NYDOMissionsService;

public record NYDODialogueAvailability(
    double minimumNinjaLevel,
    double maximumNinjaLevel,
    NYDODialogueTimeWindow timeWindow,
    List<ResourceLocation> requiredCompletedMissions,
    List<ResourceLocation> requiredActiveMissions,
    List<ResourceLocation> forbiddenCompletedMissions,
    List<ResourceLocation> requiredReadDialogues,
    List<ResourceLocation> forbiddenReadDialogues
) {
    /**
     * Zero bounds, where a maximum of 0 means no upper limit, the ANY window and empty lists, so
     * only the minimum of 0 and a non-null player constrain it.
     */
    public static final NYDODialogueAvailability ALWAYS = new NYDODialogueAvailability(
        0.0D, 0.0D, NYDODialogueTimeWindow.ANY,
        List.of(), List.of(), List.of(), List.of(), List.of());

    public NYDODialogueAvailability {
        minimumNinjaLevel = finiteBound(minimumNinjaLevel);
        maximumNinjaLevel = finiteBound(maximumNinjaLevel);
        // A maximum below the minimum is raised to it, e.g. min 50 and max 20 becomes max 50; a
        // maximum of 0 is left as is because it means unbounded.
        if (maximumNinjaLevel > 0.0D && maximumNinjaLevel < minimumNinjaLevel) {
            maximumNinjaLevel = minimumNinjaLevel;
        }
        timeWindow = timeWindow == null ? NYDODialogueTimeWindow.ANY : timeWindow;
        requiredCompletedMissions = sanitize(requiredCompletedMissions);
        requiredActiveMissions = sanitize(requiredActiveMissions);
        forbiddenCompletedMissions = sanitize(forbiddenCompletedMissions);
        requiredReadDialogues = sanitize(requiredReadDialogues);
        forbiddenReadDialogues = sanitize(forbiddenReadDialogues);
    }

    /**
     * Checks go in order and stop at the first failure: a null player, the level bounds, the time
     * window, then the three mission lists through NYDOMissionsService, and finally the read set.
     */
    public boolean isAvailable(ServerPlayer player, Set<ResourceLocation> readDialogues) {
        if (player == null) return false;
        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        if (ninjaLevel < minimumNinjaLevel) return false;
        // A maximum of 0 means there is no upper bound
        if (maximumNinjaLevel > 0.0D && ninjaLevel > maximumNinjaLevel) return false;
        // The day-time value of the player's level goes to the window, which reduces it to one
        // 24000-tick cycle before choosing day or night.
        if (!timeWindow.matches(player.m_9236_().m_46468_())) return false;
        for (ResourceLocation missionId : requiredCompletedMissions) {
            if (!NYDOMissionsService.hasCompleted(player, missionId)) return false;
        }
        for (ResourceLocation missionId : requiredActiveMissions) {
            if (!NYDOMissionsService.hasActive(player, missionId)) return false;
        }
        for (ResourceLocation missionId : forbiddenCompletedMissions) {
            if (NYDOMissionsService.hasCompleted(player, missionId)) return false;
        }

        // A null read set counts as empty, so any required read dialogue fails and no forbidden
        // one can match.
        Set<ResourceLocation> read = readDialogues == null ? Set.of() : readDialogues;
        return read.containsAll(requiredReadDialogues)
            && forbiddenReadDialogues.stream().noneMatch(read::contains);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("MinimumNinjaLevel", minimumNinjaLevel);
        tag.m_128347_("MaximumNinjaLevel", maximumNinjaLevel);
        tag.m_128359_("TimeWindow", timeWindow.name());
        putIds(tag, "RequiredCompletedMissions", requiredCompletedMissions);
        putIds(tag, "RequiredActiveMissions", requiredActiveMissions);
        // The forbidden completed missions are stored under "ForbiddenMissions", not the field
        // name; load reads the same key, so both must change together.
        putIds(tag, "ForbiddenMissions", forbiddenCompletedMissions);
        putIds(tag, "RequiredReadDialogues", requiredReadDialogues);
        putIds(tag, "ForbiddenReadDialogues", forbiddenReadDialogues);
        return tag;
    }

    public static NYDODialogueAvailability load(CompoundTag tag) {
        // A null or empty tag gives ALWAYS, so dialogues saved without availability rules stay
        // unrestricted.
        if (tag == null || tag.m_128456_()) return ALWAYS;
        return new NYDODialogueAvailability(
            tag.m_128459_("MinimumNinjaLevel"),
            tag.m_128459_("MaximumNinjaLevel"),
            NYDODialogueTimeWindow.parse(tag.m_128461_("TimeWindow")),
            readIds(tag, "RequiredCompletedMissions"),
            readIds(tag, "RequiredActiveMissions"),
            readIds(tag, "ForbiddenMissions"),
            readIds(tag, "RequiredReadDialogues"),
            readIds(tag, "ForbiddenReadDialogues"));
    }

    /**
     * Non-finite values such as NaN or infinity become 0, others are clamped to [0, 1e9]; e.g. -5
     * gives 0 and 2e9 gives 1e9, and a NaN maximum therefore becomes unbounded.
     */
    private static double finiteBound(double value) {
        return Double.isFinite(value) ? Math.max(0.0D, Math.min(1_000_000_000.0D, value)) : 0.0D;
    }

    /**
     * Drops nulls, keeps the first copy of each duplicate in order and caps the result at 32; null
     * input gives an empty list.
     */
    private static List<ResourceLocation> sanitize(List<ResourceLocation> values) {
        return values == null ? List.of() : values.stream()
            .filter(Objects::nonNull)
            .distinct()
            .limit(32L)
            .toList();
    }

    private static void putIds(CompoundTag root, String key, List<ResourceLocation> values) {
        ListTag list = new ListTag();
        values.forEach(value -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Id", value.toString());
            list.add(entry);
        });
        root.m_128365_(key, list);
    }

    private static List<ResourceLocation> readIds(CompoundTag root, String key) {
        List<ResourceLocation> result = new ArrayList<>();
        // Type 10 selects compound entries, matching the compound entries putIds writes.
        ListTag list = root.m_128437_(key, 10);
        // Reading stops once 32 unique ids are collected, the same cap sanitize applies.
        for (int index = 0; index < list.size() && result.size() < 32; index++) {
            // An Id string that does not parse gives null and is skipped, and duplicates are
            // skipped too, so a bad entry does not fail the whole load.
            ResourceLocation id = ResourceLocation.m_135820_(list.m_128728_(index).m_128461_("Id"));
            if (id != null && !result.contains(id)) result.add(id);
        }
        return List.copyOf(result);
    }
}
