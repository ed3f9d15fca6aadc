/*
 * Tracks each player's ninja missions in the player's persistent data, under a root compound that
 * holds an Active list of per-mission states and a Completed list of completion records. Each
 * public entry point (viewing, accepting, claiming, and kill, dialogue and escort events) looks up
 * mission definitions from the built-in catalog or custom NPC world data, repairs objective
 * progress against the current definition, and writes the Active list back. Accepting a mission
 * freezes the player's ninja level into its state, so required amounts and rewards stay fixed from
 * then on. Fetch and location objectives are recomputed from inventory and position whenever they
 * are read, while kill and dialogue objectives advance one step per event. Claiming checks
 * completion, consumes fetch items, pays XP, ryo coins and items, records the completion, and may
 * chain into a next mission.
 */
package net.quavivel.mission;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.quavivel.PlayerTracker;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.init.ModItems;

public final class NYDOMissionsService {
    /**
     * Public so other code can reach the same compound; root() creates it empty on first access,
     * and copyProgress carries it to a new player object.
     */
    public static final String ROOT_KEY = "quavivel:missions_v2";
    /**
     * Read only when ROOT_KEY is absent, so once the current root exists, anything left under this
     * key is ignored by migration.
     */
    private static final String LEGACY_ROOT_KEY = "quavivel:missions";
    private static final String ACTIVE_KEY = "Active";
    private static final String COMPLETED_KEY = "Completed";
    /**
     * Stamped with the current game time every time ensureSingleplayerMissions runs; within this
     * class it is otherwise only carried over by migration.
     */
    private static final String LAST_ROLL_KEY = "LastRoll";
    private static final String OBJECTIVES_KEY = "Objectives";
    /**
     * The ninja level snapshot, stored as a double, that scalingLevel prefers over the live level.
     */
    private static final String SCALE_LEVEL_KEY = "ScaleLevel";
    /**
     * Cap on catalog missions in the Active list; ensureSingleplayerMissions tops the list up to
     * this count, and custom missions do not count toward it.
     */
    private static final int MAX_SINGLEPLAYER_ACTIVE = 3;
    /**
     * Hard cap on Active list length when a state is added, and on the number of views returned.
     */
    private static final int MAX_ACTIVE_TOTAL = 128;

    private NYDOMissionsService() {}

    /**
     * Returns display snapshots, with side effects on the way: it migrates legacy data, tops up
     * built-in offers, drops states whose definition no longer resolves, repairs objective lists,
     * backfills the scale level of accepted states, and refreshes fetch and location progress.
     */
    public static List<NinjaMissionView> views(ServerPlayer player) {
        if (player == null) return List.of();
        migrateLegacy(player);
        ensureSingleplayerMissions(player);
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        List<NinjaMissionView> views = new ArrayList<>();
        boolean changed = false;
        // The index is advanced by hand because a removal shifts the next entry into the current
        // slot; advancing after a removal would skip that entry. Once MAX_ACTIVE_TOTAL views are
        // built, later entries are neither checked nor removed.
        for (int index = 0; index < active.size() && views.size() < MAX_ACTIVE_TOTAL;) {
            CompoundTag state = active.m_128728_(index);
            ResourceLocation id = resource(state.m_128461_("Id"));
            Optional<NYDOMissionDefinition> definition = definition(player, id);
            if (definition.isEmpty()) {
                active.remove(index);
                changed = true;
                continue;
            }
            index++;
            ensureObjectiveStates(state, definition.get());
            if (state.m_128471_("Accepted")) {
                // Accepted states saved without a scale level get the current level once, here, so
                // their required amounts stop following the player's level afterwards.
                if (!state.m_128425_(SCALE_LEVEL_KEY, Tag.TAG_DOUBLE)) {
                    freezeScaling(player, state);
                    changed = true;
                }
                changed |= refreshOnDemand(player, definition.get(), state);
            }
            // Offers that are not yet accepted are shown too, and their amounts and rewards use
            // the live level because no scale is stored for them.
            views.add(toView(player, definition.get(), state));
        }
        // The list is written back only when an entry was removed, a scale level was backfilled,
        // or on-demand progress moved. An objective repair alone does not set changed.
        if (changed) root.m_128365_(ACTIVE_KEY, active);
        return List.copyOf(views);
    }

    /**
     * The player-facing path. Admin-sourced missions only pass here if a state for them is already
     * accepted.
     */
    public static boolean accept(ServerPlayer player, String missionId) {
        return acceptInternal(player, missionId, false);
    }

    /**
     * Skips the admin-source gate but keeps the availability and capacity checks. claim uses it to
     * start a chained mission.
     */
    public static boolean acceptGranted(ServerPlayer player, String missionId) {
        return acceptInternal(player, missionId, true);
    }

    /**
     * Returns true once the state is accepted, even if escort spawning then fails and marks the
     * mission Failed; false means nothing was accepted.
     */
    private static boolean acceptInternal(ServerPlayer player, String missionId,
            boolean trustedGrant) {
        ResourceLocation id = resource(missionId);
        if (player == null || id == null) return false;
        migrateLegacy(player);
        Optional<NYDOMissionDefinition> found = definition(player, id);
        if (found.isEmpty() || !found.get().enabled()) return false;
        NYDOMissionDefinition definition = found.get();
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        CompoundTag state = findState(active, id);
        // An admin-sourced mission with no state, or only an unaccepted one, is refused unless the
        // grant flag is set. With the flag, it goes through the same checks as any other mission.
        if (definition.source() == NYDOMissionSource.ADMIN && !trustedGrant && (state == null
                || !state.m_128471_("Accepted"))) return false;
        // An existing offer must still meet its prerequisites and cooldown before it is taken. A
        // state that is already accepted skips this, so re-accepting it only refreshes the flags.
        if (state != null && !state.m_128471_("Accepted")
                && !isAvailable(player, definition)) return false;
        if (state == null) {
            // A brand-new state needs room under MAX_ACTIVE_TOTAL and must be available. Catalog
            // offers already have a state, so they take the else branch instead.
            if (active.size() >= MAX_ACTIVE_TOTAL || !isAvailable(player, definition)) {
                return false;
            }
            state = newMissionState(definition, true);
            active.add(state);
        } else {
            // Re-accepting a failed mission restarts every objective at zero, while a mission that
            // has not failed keeps its progress.
            boolean retry = state.m_128471_("Failed");
            state.m_128379_("Accepted", true);
            if (retry) resetObjectiveStates(state, definition);
        }
        state.m_128379_("Accepted", true);
        state.m_128379_("Failed", false);
        // The level is written only when none is stored yet, so retries and re-accepts keep the
        // original scale. For example, a mission accepted at level 12.4 still scales from 12.4
        // after the player reaches 20.
        freezeScaling(player, state);
        ensureObjectiveStates(state, definition);
        root.m_128365_(ACTIVE_KEY, active);
        // Escorts are spawned after the state is stored in the list and are given that state. If
        // spawning fails, the whole mission flips to Failed and the player gets a translated
        // message.
        if (!NYDOMissionEscortController.spawnMissingEscorts(player, definition, state)) {
            state.m_128379_("Failed", true);
            root.m_128365_(ACTIVE_KEY, active);
            player.m_5661_(Component.m_237115_("mission.quavivel.escort.spawn_failed"), true);
        }
        return true;
    }

    /**
     * True as soon as any completion record exists, regardless of its count or any repeat
     * cooldown.
     */
    public static boolean hasCompleted(ServerPlayer player, ResourceLocation missionId) {
        if (player == null || missionId == null) return false;
        migrateLegacy(player);
        return hasCompleted(root(player), missionId);
    }

    /**
     * Only accepted states count, so an offer returns false. A mission that was accepted and has
     * since failed still returns true.
     */
    public static boolean hasActive(ServerPlayer player, ResourceLocation missionId) {
        if (player == null || missionId == null) return false;
        migrateLegacy(player);
        CompoundTag state = findState(root(player).m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND),
                missionId);
        return state != null && state.m_128471_("Accepted");
    }

    /**
     * Each root present on the source player is copied onto the target; a root missing from the
     * source leaves the target's value as it was.
     */
    public static void copyProgress(ServerPlayer original, ServerPlayer clone) {
        if (original == null || clone == null) return;
        CompoundTag source = original.getPersistentData();
        CompoundTag target = clone.getPersistentData();
        if (source.m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)) {
            target.m_128365_(ROOT_KEY, source.m_128469_(ROOT_KEY).m_6426_());
        }
        if (source.m_128425_(LEGACY_ROOT_KEY, Tag.TAG_COMPOUND)) {
            target.m_128365_(LEGACY_ROOT_KEY, source.m_128469_(LEGACY_ROOT_KEY).m_6426_());
        }
    }

    /**
     * The steps run in a fixed order: freeze the scale, repair objectives, refresh them, check
     * completion, consume items, reward, record, remove, chain, then top up. A false return before
     * consumption leaves inventory and rewards untouched.
     */
    public static boolean claim(ServerPlayer player, String missionId) {
        ResourceLocation id = resource(missionId);
        if (player == null || id == null) return false;
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        CompoundTag state = findState(active, id);
        Optional<NYDOMissionDefinition> found = definition(player, id);
        if (state == null || found.isEmpty() || !state.m_128471_("Accepted")) return false;
        NYDOMissionDefinition definition = found.get();
        freezeScaling(player, state);
        ensureObjectiveStates(state, definition);
        refreshOnDemand(player, definition, state);
        // Refreshing first makes fetch counts reflect the current inventory, so items dropped
        // since the last view make the claim fail here.
        if (state.m_128471_("Failed") || !allComplete(player, definition, state)) return false;
        // Every total is checked before anything is removed, so a shortfall in one item type
        // leaves the whole inventory as it was.
        if (!consumeFetchObjectives(player, definition, state)) return false;
        reward(player, definition, state);
        // The record is stamped with the current game time, which isAvailable compares against the
        // repeat cooldown.
        recordCompletion(root, definition.id(), player.m_9236_().m_46467_());
        removeState(active, definition.id());
        root.m_128365_(ACTIVE_KEY, active);
        player.m_5661_(Component.m_237115_("mission.quavivel.claimed"), true);
        // The next mission is granted after the current state is removed, so it gets a fresh
        // accepted state. It still has to be available, and the completion just recorded can
        // satisfy its prerequisite.
        if (definition.nextMissionId() != null) {
            acceptGranted(player, definition.nextMissionId().toString());
        }
        // Claiming frees a slot, so built-in offers are topped up again; for a chained catalog
        // mission, its new state counts toward the cap.
        ensureSingleplayerMissions(player);
        return true;
    }

    /**
     * Every accepted, unfailed KILL objective of any mission whose target is among the victim's
     * identities advances by one. A victim with no identities returns early.
     */
    public static void recordKill(ServerPlayer player, LivingEntity victim) {
        if (player == null || victim == null || victim.m_9236_().m_5776_()) return;
        Set<ResourceLocation> killed = NYDOMissionNpcTargets.identities(victim);
        if (killed.isEmpty()) return;
        mutateEventObjectives(player, NYDOMissionObjectiveType.KILL,
                objective -> killed.contains(objective.targetId()), null);
    }

    /**
     * Works the same way for DIALOGUE objectives. There is no early return, but an empty identity
     * set matches no objective.
     */
    public static void recordDialogue(ServerPlayer player, LivingEntity npc) {
        if (player == null || npc == null || npc.m_9236_().m_5776_()) return;
        Set<ResourceLocation> identities = NYDOMissionNpcTargets.identities(npc);
        mutateEventObjectives(player, NYDOMissionObjectiveType.DIALOGUE,
                objective -> identities.contains(objective.targetId()), null);
    }

    public static void completeEscort(ServerPlayer player, String missionId, String objectiveId) {
        mutateEscort(player, missionId, objectiveId, true);
    }

    public static void failEscort(ServerPlayer player, String missionId, String objectiveId) {
        mutateEscort(player, missionId, objectiveId, false);
    }

    /**
     * The built-in catalog is searched first, so a catalog mission hides a custom world mission
     * with the same id.
     */
    public static Optional<NYDOMissionDefinition> definition(ServerPlayer player,
            ResourceLocation id) {
        if (player == null || id == null) return Optional.empty();
        Optional<NYDOMissionDefinition> builtIn = NYDOMissionsCatalog.find(id);
        if (builtIn.isPresent()) return builtIn;
        return NYDOCustomNpcWorldData.get(player.f_8924_).mission(id);
    }

    /**
     * Returns without touching anything when the player has no current root yet, so an event never
     * creates one. The "ready" message is sent only when a mission goes from incomplete to fully
     * complete because of this event.
     */
    private static void mutateEventObjectives(ServerPlayer player,
            NYDOMissionObjectiveType type,
            Predicate<NYDOMissionObjectiveDefinition> match,
            String onlyMissionId) {
        if (!player.getPersistentData().m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)) return;
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        boolean changed = false;
        for (int recordIndex = 0; recordIndex < active.size(); recordIndex++) {
            CompoundTag state = active.m_128728_(recordIndex);
            if (!state.m_128471_("Accepted") || state.m_128471_("Failed")) continue;
            // Compared against the raw stored Id string; both callers pass null, so every accepted
            // mission is scanned.
            if (onlyMissionId != null && !onlyMissionId.equals(state.m_128461_("Id"))) continue;
            Optional<NYDOMissionDefinition> found =
                    definition(player, resource(state.m_128461_("Id")));
            if (found.isEmpty()) continue;
            NYDOMissionDefinition definition = found.get();
            if (!state.m_128425_(SCALE_LEVEL_KEY, Tag.TAG_DOUBLE)) {
                freezeScaling(player, state);
                changed = true;
            }
            ensureObjectiveStates(state, definition);
            boolean wasComplete = allComplete(player, definition, state);
            boolean missionChanged = false;
            for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
                if (objective.type() != type || !match.test(objective)) continue;
                CompoundTag progress = objectiveState(state, objective.id());
                if (progress == null || progress.m_128471_("Complete")) continue;
                int required = requiredAmount(player, definition, objective, state);
                // Progress rises by one and is capped at the frozen required amount. For example,
                // with 3 required, progress 2 becomes 3 and Complete turns true; later events skip
                // the objective because it is already complete.
                int next = Math.min(required, progress.m_128451_("Progress") + 1);
                progress.m_128405_("Progress", next);
                progress.m_128379_("Complete", next >= required);
                changed = true;
                missionChanged = true;
            }
            if (missionChanged && !wasComplete && allComplete(player, definition, state)) {
                player.m_5661_(Component.m_237115_("mission.quavivel.ready"), true);
            }
        }
        if (changed) root.m_128365_(ACTIVE_KEY, active);
    }

    /**
     * Records an escort outcome. Success sets progress to 1 and Complete; failure clears both and
     * also fails the whole mission. The stored escort UUID is removed in either case.
     */
    private static void mutateEscort(ServerPlayer player, String missionId, String objectiveId,
            boolean success) {
        if (player == null) return;
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        CompoundTag state = findState(active, resource(missionId));
        // Unknown missions, offers that are not accepted, and unknown objective ids are ignored
        // silently.
        if (state == null || !state.m_128471_("Accepted")) return;
        CompoundTag objective = objectiveState(state, objectiveId);
        if (objective == null) return;
        objective.m_128473_("EscortUuid");
        objective.m_128379_("Failed", !success);
        objective.m_128379_("Complete", success);
        objective.m_128405_("Progress", success ? 1 : 0);
        if (!success) state.m_128379_("Failed", true);
        root.m_128365_(ACTIVE_KEY, active);
        player.m_5661_(Component.m_237115_(success
                ? "mission.quavivel.escort.complete"
                : "mission.quavivel.escort.failed"), true);
    }

    /**
     * Recomputes FETCH and LOCATION progress from the live world, so progress can drop when items
     * leave the inventory or the player moves away. Returns whether any stored value changed.
     */
    private static boolean refreshOnDemand(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        boolean changed = false;
        List<ItemStack> allocatedTargets = new ArrayList<>();
        List<Integer> allocatedCounts = new ArrayList<>();
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            if (objective.type() != NYDOMissionObjectiveType.FETCH
                    && objective.type() != NYDOMissionObjectiveType.LOCATION) continue;
            CompoundTag progress = objectiveState(state, objective.id());
            if (progress == null) continue;
            int required = requiredAmount(player, definition, objective, state);
            int value;
            if (objective.type() == NYDOMissionObjectiveType.FETCH) {
                int available = countMatching(player, objective.targetStack());
                // Consuming objectives share one inventory, so each equivalent stack keeps a
                // running allocation. Example: two objectives each need 5 of the same item and the
                // player holds 7, so the first gets 5 and the second gets min(5, 7 − 5) = 2.
                if (objective.consumeItems()) {
                    int allocationIndex = matchingStackIndex(allocatedTargets, objective.targetStack());
                    int alreadyAllocated = allocationIndex < 0 ? 0 : allocatedCounts.get(allocationIndex);
                    value = Math.min(required, Math.max(0, available - alreadyAllocated));
                    if (allocationIndex < 0) {
                        allocatedTargets.add(objective.targetStack().m_41777_());
                        allocatedCounts.add(value);
                    } else {
                        allocatedCounts.set(allocationIndex, alreadyAllocated + value);
                    }
                } else {
                    // Non-consuming objectives count the whole inventory with no allocation, so
                    // several of them can all be satisfied by the same items.
                    value = Math.min(required, available);
                }
            } else {
                // Location objectives are binary: 1 while the player is inside the target, 0
                // otherwise.
                value = matchesLocation(player, objective) ? 1 : 0;
            }
            boolean complete = value >= required;
            // Skipping unchanged entries keeps the changed flag true only for real movement, which
            // views uses to decide whether to write back.
            if (progress.m_128451_("Progress") == value
                    && progress.m_128471_("Complete") == complete) {
                continue;
            }
            progress.m_128405_("Progress", value);
            progress.m_128379_("Complete", complete);
            changed = true;
        }
        return changed;
    }

    /** Returns the allocation bucket that already represents an equivalent stack. */
    private static int matchingStackIndex(List<ItemStack> targets, ItemStack candidate) {
        for (int index = 0; index < targets.size(); index++) {
            if (ItemStack.m_150942_(targets.get(index), candidate)) return index;
        }
        return -1;
    }

    /**
     * The dimension and coordinate kinds compare the player's current dimension id. The coordinate
     * kind then checks the distance call against radius times radius, so a radius of 10 means a
     * threshold of 100.
     */
    private static boolean matchesLocation(ServerPlayer player,
            NYDOMissionObjectiveDefinition objective) {
        ResourceLocation currentDimension = player.m_9236_().m_46472_().m_135782_();
        return switch (objective.locationKind()) {
            case DIMENSION -> currentDimension.equals(objective.dimensionId());
            case BIOME -> player.m_284548_().m_204166_(player.m_20183_())
                    .m_203565_(ResourceKey.m_135785_(Registries.f_256952_,
                            objective.targetId()));
            case STRUCTURE -> {
                ResourceKey<Structure> key = ResourceKey.m_135785_(
                        Registries.f_256944_, objective.targetId());
                StructureStart start = player.m_284548_().m_215010_().m_220488_(
                        player.m_20183_(), key);
                // A structure counts only when a start exists at the player's position and that
                // start passes its own check.
                yield start != null && start.m_73603_();
            }
            case COORDINATE -> currentDimension.equals(objective.dimensionId())
                    && player.m_20183_().m_123331_(objective.position())
                    <= objective.radius() * objective.radius();
        };
    }

    /**
     * Sums the required amounts of all consuming fetch objectives per equivalent stack, then
     * removes everything only if every total is present. For example, two objectives needing 5 of
     * one item remove 10.
     */
    private static boolean consumeFetchObjectives(ServerPlayer player,
            NYDOMissionDefinition definition, CompoundTag state) {
        List<ItemStack> targets = new ArrayList<>();
        List<Integer> totals = new ArrayList<>();
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            if (objective.type() != NYDOMissionObjectiveType.FETCH
                    || !objective.consumeItems()) continue;
            int existing = -1;
            for (int index = 0; index < targets.size(); index++) {
                if (ItemStack.m_150942_(targets.get(index), objective.targetStack())) {
                    existing = index;
                    break;
                }
            }
            int required = requiredAmount(player, definition, objective, state);
            if (existing < 0) {
                targets.add(objective.targetStack().m_41777_());
                totals.add(required);
            } else {
                // The sum is done in long and clamped to Integer.MAX_VALUE so large scaled amounts
                // cannot wrap to a negative total.
                totals.set(existing, (int) Math.min(Integer.MAX_VALUE,
                        (long) totals.get(existing) + required));
            }
        }
        for (int index = 0; index < targets.size(); index++) {
            if (countMatching(player, targets.get(index)) < totals.get(index)) return false;
        }
        for (int index = 0; index < targets.size(); index++) {
            removeMatching(player, targets.get(index), totals.get(index));
        }
        return true;
    }

    /**
     * Sums matching stacks across every inventory slot in a long and clamps the result; a null or
     * empty target counts as 0.
     */
    private static int countMatching(ServerPlayer player, ItemStack target) {
        if (target == null || target.m_41619_()) return 0;
        Inventory inventory = player.m_150109_();
        long count = 0L;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (ItemStack.m_150942_(stack, target)) count += stack.m_41613_();
        }
        return (int) Math.min(Integer.MAX_VALUE, count);
    }

    /**
     * Shrinks matching slots in slot order until the requested amount is taken, then marks the
     * inventory changed. Callers check the count first, so the request is normally met in full.
     */
    private static void removeMatching(ServerPlayer player, ItemStack target, int requested) {
        Inventory inventory = player.m_150109_();
        int remaining = Math.max(0, requested);
        for (int slot = 0; slot < inventory.m_6643_() && remaining > 0; slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!ItemStack.m_150942_(stack, target)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        inventory.m_6596_();
    }

    /**
     * Reads stored progress only and does not refresh it. A mission-level or objective-level
     * Failed flag, or a missing objective entry, makes it false. A mission with no objectives is
     * complete unless it has failed.
     */
    private static boolean allComplete(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        if (state.m_128471_("Failed")) return false;
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            CompoundTag progress = objectiveState(state, objective.id());
            if (progress == null || progress.m_128471_("Failed")
                    || progress.m_128451_("Progress")
                    < requiredAmount(player, definition, objective, state)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Displayed progress is capped at the required amount per objective and then summed. The total
     * required is floored at 1, so a mission with no objectives reports 0 of 1.
     */
    private static NinjaMissionView toView(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        List<NYDOMissionObjectiveView> objectives = new ArrayList<>();
        int totalProgress = 0;
        int totalRequired = 0;
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            CompoundTag progress = objectiveState(state, objective.id());
            int required = requiredAmount(player, definition, objective, state);
            int current = progress == null ? 0
                    : Math.min(required, progress.m_128451_("Progress"));
            boolean complete = progress != null && current >= required;
            boolean failed = progress != null && progress.m_128471_("Failed");
            totalProgress += current;
            totalRequired += required;
            objectives.add(new NYDOMissionObjectiveView(objective.id(),
                    objective.type().translationKey(), objectiveLabel(objective), current,
                    required, complete, failed));
        }
        boolean accepted = state.m_128471_("Accepted");
        boolean failed = state.m_128471_("Failed");
        return new NinjaMissionView(definition.id().toString(), definition.source(),
                definition.title(), definition.description(), definition.translatedText(),
                definition.rank().translationKey(), definition.rank().color(), totalProgress,
                Math.max(1, totalRequired), objectives, xpReward(player, definition, state),
                ryoReward(player, definition, state), accepted,
                accepted && !failed && allComplete(player, definition, state), failed,
                definition.repeatable());
    }

    /**
     * A non-blank explicit label wins; otherwise each objective type falls back to a readable
     * description of its target.
     */
    private static String objectiveLabel(NYDOMissionObjectiveDefinition objective) {
        if (!objective.label().isBlank()) return objective.label();
        return switch (objective.type()) {
            case FETCH -> objective.targetStack().m_41619_()
                    ? objective.targetId().toString()
                    : objective.targetStack().m_41786_().getString();
            case LOCATION -> switch (objective.locationKind()) {
                case DIMENSION -> objective.dimensionId().toString();
                // Shows the position text followed by the radius truncated to whole metres, so a
                // radius of 12.7 shows as (12m).
                case COORDINATE -> objective.position().m_123344_()
                        + " (" + (int) objective.radius() + "m)";
                default -> objective.targetId().toString();
            };
            // Custom NPC targets under the quavivel custom_npc/ path show the NPC's display name
            // instead of the raw id.
            default -> objective.targetId().m_135827_().equals("quavivel")
                    && objective.targetId().m_135815_().startsWith("custom_npc/")
                    ? NYDOMissionNpcTargets.displayName(objective.targetId())
                    : objective.targetId().toString();
        };
    }

    /**
     * Counts catalog states in the Active list, accepted or not. If there are fewer than
     * MAX_SINGLEPLAYER_ACTIVE, it adds unaccepted offers drawn from enabled, level-unlocked,
     * available catalog missions not already present. Active and LastRoll are written on every
     * call, even when nothing is added.
     */
    private static void ensureSingleplayerMissions(ServerPlayer player) {
        CompoundTag root = root(player);
        ListTag active = root.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        Set<ResourceLocation> used = new HashSet<>();
        int builtInCount = 0;
        for (int index = 0; index < active.size(); index++) {
            ResourceLocation id = resource(active.m_128728_(index).m_128461_("Id"));
            if (id != null) used.add(id);
            if (NYDOMissionsCatalog.find(id).isPresent()) builtInCount++;
        }
        if (builtInCount >= MAX_SINGLEPLAYER_ACTIVE) return;
        // The level is floored, so 4.9 counts as 4 when checking rank minimums.
        int ninjaLevel = (int) Math.floor(PlayerTracker.getNinjaLevel(player));
        List<NYDOMissionDefinition> builtInDraw = new ArrayList<>(
                NYDOMissionsCatalog.builtIns().stream()
                .filter(definition -> definition.enabled() && ninjaLevel
                        >= definition.rank().minLevel()
                        && !used.contains(definition.id())
                        && isAvailable(player, definition)).toList());
        // Candidates are sorted by how far their rank minimum is from the player's level. At level
        // 7, minimums of 0, 5, 10 and 20 give distances 7, 2, 3 and 13, so the order becomes 5,
        // 10, 0, 20.
        builtInDraw.sort(Comparator.comparingInt(definition -> Math.abs(ninjaLevel
                - definition.rank().minLevel())));
        while (builtInCount < MAX_SINGLEPLAYER_ACTIVE && !builtInDraw.isEmpty()
                && active.size() < MAX_ACTIVE_TOTAL) {
            // Each pick is random among the four closest remaining candidates, or fewer when fewer
            // remain. A picked candidate is removed, so it cannot be drawn twice.
            int selection = player.m_217043_().m_188503_(Math.min(4, builtInDraw.size()));
            NYDOMissionDefinition selected = builtInDraw.remove(selection);
            active.add(newMissionState(selected, false));
            builtInCount++;
        }
        root.m_128365_(ACTIVE_KEY, active);
        root.m_128356_(LAST_ROLL_KEY, player.m_9236_().m_46467_());
    }

    /**
     * Every prerequisite needs a completion record. A mission never completed is available; a
     * completed non-repeatable one never is again; a repeatable one waits out its cooldown in game
     * ticks. For example, completed at 1000 with a 24000 cooldown, it becomes available at 25000.
     */
    private static boolean isAvailable(ServerPlayer player, NYDOMissionDefinition definition) {
        CompoundTag root = root(player);
        for (ResourceLocation prerequisite : definition.prerequisites()) {
            if (!hasCompleted(root, prerequisite)) return false;
        }
        CompoundTag completion = completion(root, definition.id());
        if (completion == null) return true;
        if (!definition.repeatable()) return false;
        long now = player.m_9236_().m_46467_();
        return now - completion.m_128454_("LastCompleted") >= definition.repeatCooldownTicks();
    }

    /**
     * The source is stored as its enum name, and the objective list starts fresh with zero
     * progress and current fingerprints.
     */
    private static CompoundTag newMissionState(NYDOMissionDefinition definition, boolean accepted) {
        CompoundTag state = new CompoundTag();
        state.m_128359_("Id", definition.id().toString());
        state.m_128359_("Source", definition.source().name());
        state.m_128379_("Accepted", accepted);
        state.m_128379_("Failed", false);
        resetObjectiveStates(state, definition);
        return state;
    }

    /**
     * Discards all objective progress and stamps each entry with its definition's fingerprint. It
     * also clears the mission-level Failed flag, which is what makes a retry a clean restart.
     */
    private static void resetObjectiveStates(CompoundTag state,
            NYDOMissionDefinition definition) {
        ListTag objectives = new ListTag();
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            CompoundTag value = new CompoundTag();
            value.m_128359_("Id", objective.id());
            value.m_128405_("Progress", 0);
            value.m_128379_("Complete", false);
            value.m_128379_("Failed", false);
            value.m_128405_("DefinitionHash", objectiveFingerprint(objective));
            objectives.add(value);
        }
        state.m_128365_(OBJECTIVES_KEY, objectives);
        state.m_128379_("Failed", false);
    }

    /**
     * Rebuilds the objective list in definition order. It keeps copies of entries whose id still
     * exists, adds missing ones, and drops entries for removed objectives; with duplicate ids, the
     * first entry wins.
     */
    private static void ensureObjectiveStates(CompoundTag state,
            NYDOMissionDefinition definition) {
        ListTag current = state.m_128437_(OBJECTIVES_KEY, Tag.TAG_COMPOUND);
        ListTag repaired = new ListTag();
        for (NYDOMissionObjectiveDefinition objective : definition.objectives()) {
            CompoundTag found = null;
            for (int index = 0; index < current.size(); index++) {
                if (objective.id().equals(current.m_128728_(index).m_128461_("Id"))) {
                    found = current.m_128728_(index).m_6426_();
                    break;
                }
            }
            if (found == null) {
                found = new CompoundTag();
                found.m_128359_("Id", objective.id());
                found.m_128405_("Progress", 0);
                found.m_128379_("Complete", false);
                found.m_128379_("Failed", false);
                found.m_128405_("DefinitionHash", objectiveFingerprint(objective));
            } else {
                int fingerprint = objectiveFingerprint(objective);
                // An entry with no stored hash keeps its progress and is simply stamped, so only a
                // hash that exists and differs triggers a reset.
                if (found.m_128441_("DefinitionHash")
                        && found.m_128451_("DefinitionHash") != fingerprint) {
                    // The objective's definition changed since this progress was recorded,
                    // so earlier progress no longer counts.
                    found.m_128405_("Progress", 0);
                    found.m_128379_("Complete", false);
                    found.m_128379_("Failed", false);
                }
                found.m_128405_("DefinitionHash", fingerprint);
            }
            repaired.add(found);
        }
        state.m_128365_(OBJECTIVES_KEY, repaired);
    }

    /**
     * Returns the first entry with the given id, or null. Callers change the returned compound and
     * then write the Active list back.
     */
    static CompoundTag objectiveState(CompoundTag missionState, String objectiveId) {
        ListTag objectives = missionState.m_128437_(OBJECTIVES_KEY, Tag.TAG_COMPOUND);
        for (int index = 0; index < objectives.size(); index++) {
            CompoundTag value = objectives.m_128728_(index);
            if (objectiveId.equals(value.m_128461_("Id"))) return value;
        }
        return null;
    }

    /**
     * Hashes the text of the objective's saved data, so any saved field other than the label
     * changes the fingerprint. A null objective gives 0.
     */
    public static int objectiveFingerprint(NYDOMissionObjectiveDefinition objective) {
        if (objective == null) return 0;
        CompoundTag gameplay = objective.save();
        // Labels are excluded so that renaming an objective keeps its progress.
        gameplay.m_128473_("Label");
        return gameplay.toString().hashCode();
    }

    /**
     * Matches the id's string form against the stored Id and returns the first hit; a null id
     * finds nothing.
     */
    private static CompoundTag findState(ListTag active, ResourceLocation id) {
        if (id == null) return null;
        for (int index = 0; index < active.size(); index++) {
            CompoundTag state = active.m_128728_(index);
            if (id.toString().equals(state.m_128461_("Id"))) return state;
        }
        return null;
    }

    private static void removeState(ListTag active, ResourceLocation id) {
        // Walks backwards so removals do not shift entries not yet visited, which lets every
        // duplicate of the id be removed.
        for (int index = active.size() - 1; index >= 0; index--) {
            if (id.toString().equals(active.m_128728_(index).m_128461_("Id"))) active.remove(index);
        }
    }

    /**
     * XP and ryo use the frozen scale, just as the view showed. Each reward item is copied, and
     * any copy the inventory refuses is dropped by the player instead.
     */
    private static void reward(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        PlayerTracker.addBattleXp(player, xpReward(player, definition, state));
        givePhysicalRyo(player, ryoReward(player, definition, state));
        for (ItemStack reward : definition.rewardItems()) {
            ItemStack copy = reward.m_41777_();
            if (!player.m_150109_().m_36054_(copy)) player.m_36176_(copy, false);
        }
    }

    /**
     * Writes only when no level is stored yet, so the first call fixes the scale for the life of
     * the state.
     */
    private static void freezeScaling(ServerPlayer player, CompoundTag state) {
        if (!state.m_128425_(SCALE_LEVEL_KEY, Tag.TAG_DOUBLE)) {
            state.m_128347_(SCALE_LEVEL_KEY, PlayerTracker.getNinjaLevel(player));
        }
    }

    /**
     * States without a frozen level, such as unaccepted offers, fall back to the player's current
     * level.
     */
    private static double scalingLevel(ServerPlayer player, CompoundTag state) {
        return state != null && state.m_128425_(SCALE_LEVEL_KEY, Tag.TAG_DOUBLE)
                ? state.m_128459_(SCALE_LEVEL_KEY)
                : PlayerTracker.getNinjaLevel(player);
    }

    private static int requiredAmount(ServerPlayer player, NYDOMissionDefinition definition,
            NYDOMissionObjectiveDefinition objective, CompoundTag state) {
        return NYDOMissionScaling.required(scalingLevel(player, state), definition, objective);
    }

    private static double xpReward(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        return NYDOMissionScaling.ninjaXp(scalingLevel(player, state), definition);
    }

    private static long ryoReward(ServerPlayer player, NYDOMissionDefinition definition,
            CompoundTag state) {
        return NYDOMissionScaling.ryo(scalingLevel(player, state), definition);
    }

    /**
     * Rounds down to whole hundreds and pays in the largest coins first. For example, 1,234,567
     * becomes 1,234,500, paid as one 1M coin, 23 of the 10,000 coin, 4 of the 1,000 coin and 5 of
     * the 100 coin. Negative amounts pay nothing.
     */
    private static void givePhysicalRyo(ServerPlayer player, long amount) {
        long remaining = Math.max(0L, amount / 100L * 100L);
        remaining = give(player, remaining, 1_000_000L, ModItems.RYO_1_M.get());
        remaining = give(player, remaining, 10_000L, ModItems.RYO_10000.get());
        remaining = give(player, remaining, 1_000L, ModItems.RYO_1000.get());
        give(player, remaining, 100L, ModItems.RYO_100.get());
    }

    /**
     * Hands out coins in stacks of at most 64 and returns the remainder below one coin's value.
     * For example, 1,000,000 in 10,000 coins is 100 coins, given as a stack of 64 and then a stack
     * of 36.
     */
    private static long give(Player player, long remaining, long value, Item item) {
        int count = (int) Math.min(64L, remaining / value);
        while (count > 0) {
            ItemStack stack = new ItemStack(item, count);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            remaining -= count * value;
            count = (int) Math.min(64L, remaining / value);
        }
        return remaining;
    }

    /**
     * Adds a record on first completion; every completion then refreshes LastCompleted and adds
     * one to Count, and a negative stored count is treated as 0.
     */
    private static void recordCompletion(CompoundTag root, ResourceLocation id, long gameTime) {
        ListTag completed = root.m_128437_(COMPLETED_KEY, Tag.TAG_COMPOUND);
        CompoundTag entry = completion(root, id);
        if (entry == null) {
            entry = new CompoundTag();
            entry.m_128359_("Id", id.toString());
            completed.add(entry);
        }
        entry.m_128356_("LastCompleted", gameTime);
        entry.m_128405_("Count", Math.max(0, entry.m_128451_("Count")) + 1);
        root.m_128365_(COMPLETED_KEY, completed);
    }

    private static boolean hasCompleted(CompoundTag root, ResourceLocation id) {
        return completion(root, id) != null;
    }

    private static CompoundTag completion(CompoundTag root, ResourceLocation id) {
        ListTag completed = root.m_128437_(COMPLETED_KEY, Tag.TAG_COMPOUND);
        for (int index = 0; index < completed.size(); index++) {
            CompoundTag value = completed.m_128728_(index);
            if (id.toString().equals(value.m_128461_("Id"))) return value;
        }
        return null;
    }

    /**
     * Runs only when the current root is missing and the legacy root exists, and the legacy
     * compound is left in place. Only active entries and LastRoll are converted.
     */
    private static void migrateLegacy(ServerPlayer player) {
        CompoundTag playerData = player.getPersistentData();
        if (playerData.m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)
                || !playerData.m_128425_(LEGACY_ROOT_KEY, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag legacy = playerData.m_128469_(LEGACY_ROOT_KEY);
        CompoundTag migrated = new CompoundTag();
        ListTag active = new ListTag();
        ListTag oldActive = legacy.m_128437_(ACTIVE_KEY, Tag.TAG_COMPOUND);
        for (int index = 0; index < oldActive.size(); index++) {
            CompoundTag old = oldActive.m_128728_(index);
            // Legacy ids are bare paths, resolved in the quavivel namespace. Only catalog missions
            // carry over.
            ResourceLocation id = new ResourceLocation("quavivel", old.m_128461_("Id"));
            Optional<NYDOMissionDefinition> found = NYDOMissionsCatalog.find(id);
            if (found.isEmpty()) continue;
            // The old single Progress value goes to the first objective, capped at that
            // objective's unscaled required amount. For example, an old value of 12 against 10
            // required becomes 10 and Complete.
            CompoundTag state = newMissionState(found.get(), old.m_128471_("Accepted"));
            CompoundTag first = objectiveState(state, found.get().objectives().get(0).id());
            if (first != null) {
                int progress = Math.min(found.get().objectives().get(0).requiredAmount(),
                        old.m_128451_("Progress"));
                first.m_128405_("Progress", progress);
                first.m_128379_("Complete", progress >= found.get().objectives().get(0).requiredAmount());
            }
            active.add(state);
        }
        migrated.m_128365_(ACTIVE_KEY, active);
        migrated.m_128356_(LAST_ROLL_KEY, legacy.m_128454_(LAST_ROLL_KEY));
        playerData.m_128365_(ROOT_KEY, migrated);
    }

    /**
     * Creates an empty root on first access. Because an existing root stops migration, the public
     * methods run migrateLegacy before touching the root.
     */
    private static CompoundTag root(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        if (!data.m_128425_(ROOT_KEY, Tag.TAG_COMPOUND)) {
            data.m_128365_(ROOT_KEY, new CompoundTag());
        }
        return data.m_128469_(ROOT_KEY);
    }

    /**
     * Null or blank text maps to null, which callers treat as an unknown mission.
     */
    private static ResourceLocation resource(String value) {
        return value == null || value.isBlank() ? null : ResourceLocation.m_135820_(value);
    }
}
