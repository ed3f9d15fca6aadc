/*
 * Keeps six summonable bodies tied to the player's active Rinnegan stack. Each body's state lives
 * in a PainPaths compound on that stack's tag, and the UUIDs of live bodies are kept per owner in
 * a shared concurrent map. Player actions (cycle, toggle, clear) edit that compound and write the
 * stack back through its StackRef, while entity hooks (touch, onPathRemoved, suspendRuntime) check
 * a live body against the stack whose ManagerId it carries. Bodies bound to a stack that is not
 * active are suspended: their vitals are saved, and the entry stays desired but loses its UUID, so
 * relinking with rebuild respawns them. Edits follow one order: getPaths, change, putPaths, then
 * StackRef.set.
 */
package net.quavivel.procedure;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.Particles;
import net.quavivel.entity.EntityPainAnimal;
import net.quavivel.entity.EntityPainAsura;
import net.quavivel.entity.EntityPainDeva;
import net.quavivel.entity.EntityPainHuman;
import net.quavivel.entity.EntityPainNaraka;
import net.quavivel.entity.EntityPainPathBase;
import net.quavivel.entity.EntityPainPreta;
import net.quavivel.init.ModSounds;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemRinnegan;

public final class ProcedurePainPaths
{
	/**
	 * Root compound under the stack tag; each path's entry is a child compound keyed by Path.key,
	 * beside SELECTED_BODY_KEY and MANAGER_ID_KEY.
	 */
	public static final String PAIN_PATHS_KEY = "PainPaths";
	public static final String SELECTED_BODY_KEY = "SelectedBody";
	public static final String MANAGER_ID_KEY = "ManagerId";
	/**
	 * Written into a removed body's persistent data by markSuspendedRemoval, only when its entry
	 * was suspended rather than cleared.
	 */
	public static final String SUSPENDED_REMOVAL_FLAG = "QuavivelPainPathSuspendedRemoval";

	private static final String UUID_KEY = "Uuid";
	private static final String ENTITY_ID_KEY = "EntityId";
	private static final String DIMENSION_KEY = "Dimension";
	private static final String LAST_TOGGLE_KEY = "LastToggle";
	private static final String DESIRED_KEY = "Desired";
	private static final String LAST_X_KEY = "LastX";
	private static final String LAST_Y_KEY = "LastY";
	private static final String LAST_Z_KEY = "LastZ";
	private static final String HEALTH_KEY = "Health";
	private static final String MAX_HEALTH_KEY = "MaxHealth";
	private static final String SUSPENDED_KEY = "Suspended";
	/**
	 * Minimum gap, in m_46467_ time units, between the summon recorded in LAST_TOGGLE_KEY and the
	 * next toggle of that path.
	 */
	private static final int TOGGLE_COOLDOWN = 40;

	/**
	 * Owner UUID to UUIDs of registered bodies; sets that become empty are dropped, and
	 * discardRegisteredBodies drains a player's set.
	 */
	private static final Map<UUID, Set<UUID>> LOADED_BY_OWNER = new ConcurrentHashMap<>();

	private ProcedurePainPaths()
	{
	}

	/**
	 * selectedIndex is the place in the cycling order and the spawn angle slot; pathIndex is what
	 * a body reports from getPathIndex, which is 6 for HUMAN, so no path has pathIndex 5.
	 */
	public enum Path
	{
		DEVA(0, 0, "deva", "entity.pain_deva.name", EntityPainDeva.EntityCustom::new),
		ASURA(1, 1, "asura", "entity.pain_asura.name", EntityPainAsura.EntityCustom::new),
		ANIMAL(2, 2, "animal", "entity.pain_animal.name", EntityPainAnimal.EntityCustom::new),
		PRETA(3, 3, "preta", "entity.pain_preta.name", EntityPainPreta.EntityCustom::new),
		NARAKA(4, 4, "naraka", "entity.pain_naraka.name", EntityPainNaraka.EntityCustom::new),
		HUMAN(5, 6, "human", "entity.pain_human.name", EntityPainHuman.EntityCustom::new);

		private final int selectedIndex;
		private final int pathIndex;
		private final String key;
		private final String langKey;
		private final Function<ServerLevel, EntityPainPathBase> factory;

		Path(int selectedIndex, int pathIndex, String key, String langKey, Function<ServerLevel, EntityPainPathBase> factory)
		{
			this.selectedIndex = selectedIndex;
			this.pathIndex = pathIndex;
			this.key = key;
			this.langKey = langKey;
			this.factory = factory;
		}

		/**
		 * Returns null for an unmatched index such as 5, and callers skip or return early on that.
		 */
		public static Path byPathIndex(int pathIndex)
		{
			for(Path path : values())
				if(path.pathIndex == pathIndex)
					return path;
			return null;
		}

		/**
		 * Falls back to DEVA for any unmatched index, so an out-of-range stored value still
		 * selects a path.
		 */
		public static Path bySelectedIndex(int selectedIndex)
		{
			for(Path path : values())
				if(path.selectedIndex == selectedIndex)
					return path;
			return DEVA;
		}

		public int pathIndex()
		{
			return pathIndex;
		}
	}

	/**
	 * Moves the selection by direction with wraparound: from DEVA (0) with -1, floorMod(-1, 6) is
	 * 5, HUMAN; from HUMAN with +1, floorMod(6, 6) is 0. Only the stored index changes; no body is
	 * spawned or dismissed.
	 */
	public static void cycleSelectedBody(Player player, int direction)
	{
		DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
		if(active == null || player.m_9236_().m_5776_())
			return;
		ItemStack stack = active.get();
		CompoundTag paths = getPaths(stack);
		Path current = Path.bySelectedIndex(paths.m_128441_(SELECTED_BODY_KEY) ? paths.m_128451_(SELECTED_BODY_KEY) : 0);
		Path selected = Path.bySelectedIndex(Math.floorMod(current.selectedIndex + direction, Path.values().length));
		paths.m_128405_(SELECTED_BODY_KEY, selected.selectedIndex);
		// Gives the compound a manager id before it is written back, so bodies summoned later can
		// be matched to this stack.
		ensureManagerId(paths);
		putPaths(stack, paths);
		active.set(stack);
		player.m_5661_(Component.m_237115_("chattext.rinnegan.pain_body.selected")
			.m_7220_(Component.m_237113_(": "))
			.m_7220_(Component.m_237115_(selected.langKey)), true);
	}

	public static boolean hasActiveRinnegan(Player player)
	{
		return activeRinneganRef(player) != null;
	}

	/**
	 * Check order: the cooldown since the last summon, then a live matching body (cleared and
	 * removed), then a stored UUID with no live body, then a desired entry without a UUID such as
	 * a suspended one. Each of these last three only clears the entry. Chakra is charged and a new
	 * body spawned only when none of them apply.
	 */
	public static void toggleSelectedPath(Player player)
	{
		DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
		if(active == null || player.m_5833_() || !(player.m_9236_() instanceof ServerLevel level))
			return;
		ItemStack stack = active.get();
		CompoundTag paths = getPaths(stack);
		UUID manager = ensureManagerId(paths);
		// Writing the selection back turns an unmatched stored index into DEVA's.
		Path selected = Path.bySelectedIndex(paths.m_128451_(SELECTED_BODY_KEY));
		paths.m_128405_(SELECTED_BODY_KEY, selected.selectedIndex);
		putPaths(stack, paths);
		// resolvePath also registers a live body it finds and sets its manager id.
		EntityPainPathBase pain = resolvePath(player, stack, selected, manager);
		// Read again from the stack, so it holds the entry as putPaths last stored it.
		CompoundTag existingTag = getPaths(stack).m_128469_(selected.key);
		long now = level.m_46467_();
		// Example: a body summoned at time 100 blocks toggles from 100 to 139; at 140 the gap is
		// 40 and the toggle proceeds. Only rememberPath writes LAST_TOGGLE_KEY and clearing drops
		// the whole entry, so the wait follows a summon, not a dismissal.
		if(existingTag.m_128441_(LAST_TOGGLE_KEY) && now - existingTag.m_128454_(LAST_TOGGLE_KEY) < TOGGLE_COOLDOWN)
		{
			active.set(stack);
			return;
		}
		if(pain != null && pain.m_6084_())
		{
			// Clears only if the stored UUID equals this body's; unregistering before m_146870_
			// keeps the id out of the registry.
			clearPath(stack, selected, pain.m_20148_());
			active.set(stack);
			unregister(pain);
			spawnDismissParticles(pain);
			pain.m_146870_();
			player.m_5661_(Component.m_237115_(selected.langKey).m_7220_(Component.m_237113_(": "))
				.m_7220_(Component.m_237115_("chattext.rinnegan.path.dismiss")), true);
			return;
		}
		// Stored UUID but no live matching body: the entry is dropped and no entity is touched.
		if(existingTag.m_128403_(UUID_KEY))
		{
			clearPath(stack, selected, existingTag.m_128342_(UUID_KEY));
			active.set(stack);
			player.m_5661_(Component.m_237115_(selected.langKey).m_7220_(Component.m_237113_(": "))
				.m_7220_(Component.m_237115_("chattext.rinnegan.path.dismiss")), true);
			return;
		}
		// Desired entry without a UUID, as suspendEntry leaves it: toggling cancels the pending
		// respawn.
		if(existingTag.m_128471_(DESIRED_KEY))
		{
			clearPath(stack, selected, null);
			active.set(stack);
			player.m_5661_(Component.m_237115_(selected.langKey).m_7220_(Component.m_237113_(": "))
				.m_7220_(Component.m_237115_("chattext.rinnegan.path.dismiss")), true);
			return;
		}
		Chakra.Pathway pathway = Chakra.pathway(player);
		double usage = ItemRinnegan.getPainPathChakraUsage(player);
		// On failure nothing is spawned, and the stack is written back carrying only the rewritten
		// selection.
		if(!pathway.consume(usage))
		{
			pathway.warningDisplay();
			active.set(stack);
			return;
		}
		EntityPainPathBase summoned = spawnPath(level, player, selected, manager, now, null);
		if(summoned == null)
		{
			// The spawn failed after charging, so the same amount is passed back negated.
			pathway.consume(-usage, false);
			return;
		}
		// Stores the UUID, location, vitals and cooldown start of the new body.
		rememberPath(stack, selected, summoned, now);
		active.set(stack);
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
			ModSounds.KUCHIYOSENOJUTSU.get(), SoundSource.PLAYERS, 2.0F, 0.8F);
		player.m_5661_(Component.m_237115_(selected.langKey), true);
	}

	public static void toggleCurrentPath(Player player)
	{
		toggleSelectedPath(player);
	}

	/**
	 * Every entry holding a UUID is checked against the world. A live body owned by this player
	 * with the matching path index gets this stack's manager id and is registered, and its
	 * location is refreshed. An entry whose absence knownEntityAbsent confirms is removed, and any
	 * other entry stays as it is. The stack is rewritten only when an entity id or dimension
	 * changed or an entry was removed, so a move in position alone is not saved.
	 */
	public static void clearMissingPaths(ItemStack activeStack, Player player)
	{
		if(activeStack == null || player == null || player.m_9236_().m_5776_() || !ItemRinnegan.isRinneganPowerStack(activeStack) || !activeStack.m_41782_())
			return;
		CompoundTag paths = getPaths(activeStack);
		UUID manager = ensureManagerId(paths);
		boolean changed = false;
		for(Path path : Path.values())
		{
			CompoundTag tag = paths.m_128469_(path.key);
			if(!tag.m_128403_(UUID_KEY))
				continue;
			Entity entity = findEntity(player, tag);
			if(entity instanceof EntityPainPathBase pain && pain.m_6084_()
				&& pain.getOwnerUuid().map(player.m_20148_()::equals).orElse(false)
				&& pain.getPathIndex() == path.pathIndex)
			{
				pain.setPainManagerId(manager);
				register(pain);
				changed |= updateRuntimeEntry(tag, pain);
				paths.m_128365_(path.key, tag);
			}
			else if(knownEntityAbsent(player, tag))
			{
				paths.m_128473_(path.key);
				changed = true;
			}
		}
		if(changed)
			putPaths(activeStack, paths);
	}

	/**
	 * Suspends bodies of every Rinnegan stack except the active one, or discards all registered
	 * bodies when none is active, then relinks the active stack with rebuild on so suspended
	 * entries respawn.
	 */
	public static void relink(Player player)
	{
		if(player == null || player.m_9236_().m_5776_())
			return;
		DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
		suspendInactiveRinneganRuntime(player, active == null ? -1 : active.slot());
		if(active == null)
			return;
		ItemStack stack = active.get();
		relinkPainPaths(player, stack, active, true);
		active.set(stack);
	}

	/**
	 * Runs the same suspension pass as relink, with no relinking or respawning on the active
	 * stack.
	 */
	public static void validateActiveRinnegan(Player player)
	{
		if(player == null || player.m_9236_().m_5776_())
			return;
		DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
		suspendInactiveRinneganRuntime(player, active == null ? -1 : active.slot());
	}

	/**
	 * An entry with a UUID is dropped only when no live matching body resolves and
	 * knownEntityAbsent confirms the absence. An entry without a UUID but marked desired is
	 * respawned when rebuild is set, with its saved health restored by applySuspendedState. All
	 * respawns share one time value.
	 */
	public static void relinkPainPaths(Player player, ItemStack activeStack, DojutsuSlotInventory.StackRef activeRef, boolean rebuild)
	{
		if(player == null || player.m_9236_().m_5776_() || !(player.m_9236_() instanceof ServerLevel level) ||
			activeStack == null || !ItemRinnegan.isRinneganPowerStack(activeStack))
			return;
		CompoundTag paths = getPaths(activeStack);
		UUID manager = ensureManagerId(paths);
		boolean changed = false;
		long now = level.m_46467_();
		for(Path path : Path.values())
		{
			// Read again on each pass so this path's entry reflects what earlier passes wrote
			// back.
			paths = getPaths(activeStack);
			CompoundTag tag = paths.m_128469_(path.key);
			if(tag.m_128403_(UUID_KEY))
			{
				EntityPainPathBase existing = resolvePath(player, activeStack, path, manager);
				if((existing == null || !existing.m_6084_()) && knownEntityAbsent(player, tag))
				{
					paths.m_128473_(path.key);
					putPaths(activeStack, paths);
					changed = true;
				}
			}
			else if(rebuild && tag.m_128471_(DESIRED_KEY))
			{
				EntityPainPathBase replacement = spawnPath(level, player, path, manager, now, tag);
				if(replacement != null)
				{
					rememberPath(activeStack, path, replacement, now);
					changed = true;
				}
			}
		}
		// Writes to the slot only when something changed and a ref was given; with a null ref the
		// edits stay on the passed stack.
		if(changed && activeRef != null)
			activeRef.set(activeStack);
	}

	/**
	 * Suspends the bodies of every tagged Rinnegan stack, the active one included, so each keeps a
	 * desired entry for a later rebuild. It then discards any bodies of this owner still
	 * registered, including ones no stack points to.
	 */
	public static void clearRuntimePainEntities(Player player)
	{
		if(player == null || player.m_9236_().m_5776_())
			return;
		for(DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player))
		{
			ItemStack stack = ref.get();
			if(ItemRinnegan.isRinneganPowerStack(stack) && stack.m_41782_())
				suspendStackRuntime(player, ref, stack);
		}
		discardRegisteredBodies(player);
	}

	public static void cleanupRuntime(Player player)
	{
		clearRuntimePainEntities(player);
	}

	/**
	 * Unlike the runtime clear, bodies are removed without saving their state, and the whole
	 * PainPaths compound is deleted from each Rinnegan stack, losing the selection, the manager id
	 * and every entry.
	 */
	public static void clearAllPersistentPainPaths(Player player)
	{
		if(player == null || player.m_9236_().m_5776_())
			return;
		// Must run before the compounds are deleted, because findEntity needs the stored UUIDs.
		discardStoredBodiesWithoutSuspending(player);
		discardRegisteredBodies(player);
		for(DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player))
		{
			ItemStack stack = ref.get();
			if(ItemRinnegan.isRinneganPowerStack(stack) && stack.m_41782_() && stack.m_41783_().m_128441_(PAIN_PATHS_KEY))
			{
				stack.m_41784_().m_128473_(PAIN_PATHS_KEY);
				ref.set(stack);
			}
		}
	}

	public static void clearPersistentPainPaths(Player player)
	{
		clearAllPersistentPainPaths(player);
	}

	/**
	 * resetPersistent chooses between wiping the stored paths and only suspending the live bodies.
	 */
	public static void cleanup(Player player, boolean resetPersistent)
	{
		if(resetPersistent)
			clearAllPersistentPainPaths(player);
		else
			clearRuntimePainEntities(player);
	}

	/**
	 * Looks up the body before clearing, since the entry holding its UUID is gone afterwards; the
	 * entry is cleared even when no body is found.
	 */
	public static void clearSelectedPath(Player player)
	{
		DojutsuSlotInventory.StackRef active = activeRinneganRef(player);
		if(active == null)
			return;
		ItemStack stack = active.get();
		CompoundTag paths = getPaths(stack);
		Path selected = Path.bySelectedIndex(paths.m_128451_(SELECTED_BODY_KEY));
		CompoundTag tag = paths.m_128469_(selected.key);
		Entity entity = findEntity(player, tag);
		// Passing the entry's own UUID, or null, means clearPath always removes the entry here.
		clearPath(stack, selected, tag.m_128403_(UUID_KEY) ? tag.m_128342_(UUID_KEY) : null);
		active.set(stack);
		if(entity instanceof EntityPainPathBase pain)
		{
			unregister(pain);
			pain.m_146870_();
		}
	}

	/**
	 * When the body's source stack is the active one, the body is kept only if its entry is
	 * desired or already holds its UUID; a desired entry with no UUID adopts it. A kept body is
	 * marked desired and unsuspended, its UUID, location and vitals are stored, and it is
	 * registered. Otherwise the body is suspended into its source stack if possible, then removed.
	 */
	public static void touch(EntityPainPathBase pain)
	{
		if(pain == null || pain.m_9236_().m_5776_())
			return;
		Player owner = pain.getOwnerPlayerForManager();
		if(owner == null)
			return;
		DojutsuSlotInventory.StackRef boundRef = findSourceRef(owner, pain);
		DojutsuSlotInventory.StackRef active = activeRinneganRef(owner);
		Path path = Path.byPathIndex(pain.getPathIndex());
		if(boundRef != null && active != null && path != null && boundRef.slot() == active.slot())
		{
			ItemStack stack = boundRef.get();
			CompoundTag paths = getPaths(stack);
			UUID manager = ensureManagerId(paths);
			pain.setPainManagerId(manager);
			CompoundTag tag = paths.m_128469_(path.key);
			// The entry was cleared, with no UUID and not desired, so this body has no place on
			// the stack.
			if(!tag.m_128403_(UUID_KEY) && !tag.m_128471_(DESIRED_KEY))
			{
				unregister(pain);
				pain.m_146870_();
				return;
			}
			// Another body already holds this path's entry, so this one is a duplicate.
			if(tag.m_128403_(UUID_KEY) && !tag.m_128342_(UUID_KEY).equals(pain.m_20148_()))
			{
				unregister(pain);
				pain.m_146870_();
				return;
			}
			tag.m_128379_(DESIRED_KEY, true);
			tag.m_128473_(SUSPENDED_KEY);
			tag.m_128362_(UUID_KEY, pain.m_20148_());
			updateRuntimeEntry(tag, pain);
			updatePersistentVitals(tag, pain);
			paths.m_128365_(path.key, tag);
			putPaths(stack, paths);
			boundRef.set(stack);
			register(pain);
			return;
		}
		// suspendOnePath succeeds only when the entry's UUID equals this body's, and only then is
		// the removal flag set.
		boolean suspended = boundRef != null && path != null && suspendOnePath(owner, boundRef, path, pain);
		unregister(pain);
		if(suspended)
			markSuspendedRemoval(pain);
		pain.m_146870_();
	}

	/**
	 * Unregisters first, so the registry is cleaned even when no owner or stack is found. The
	 * entry is cleared only if it still names this body, so the entry of a newer body survives.
	 */
	public static void onPathRemoved(EntityPainPathBase pain)
	{
		if(pain == null || pain.m_9236_().m_5776_())
			return;
		unregister(pain);
		Player owner = pain.getOwnerPlayerForManager();
		if(owner == null)
			return;
		DojutsuSlotInventory.StackRef ref = findSourceRef(owner, pain);
		Path path = Path.byPathIndex(pain.getPathIndex());
		if(ref == null || path == null)
			return;
		ItemStack stack = ref.get();
		CompoundTag paths = getPaths(stack);
		CompoundTag tag = paths.m_128469_(path.key);
		if(tag.m_128403_(UUID_KEY) && tag.m_128342_(UUID_KEY).equals(pain.m_20148_()))
		{
			clearPath(stack, path, pain.m_20148_());
			ref.set(stack);
		}
	}

	/**
	 * findSourceRef may assign the body a manager id and rewrite that stack as a side effect.
	 */
	public static boolean isBoundToActiveRinnegan(Player owner, EntityPainPathBase pain)
	{
		DojutsuSlotInventory.StackRef ref = findSourceRef(owner, pain);
		DojutsuSlotInventory.StackRef active = activeRinneganRef(owner);
		return ref != null && active != null && ref.slot() == active.slot();
	}

	/**
	 * Does what touch does for an inactive body, saving the entry and setting the flag, but it
	 * never calls m_146870_ on the body.
	 */
	public static void suspendRuntime(EntityPainPathBase pain)
	{
		if(pain == null || pain.m_9236_().m_5776_())
			return;
		Player owner = pain.getOwnerPlayerForManager();
		Path path = Path.byPathIndex(pain.getPathIndex());
		DojutsuSlotInventory.StackRef ref = owner == null ? null : findSourceRef(owner, pain);
		boolean suspended = owner != null && path != null && ref != null && suspendOnePath(owner, ref, path, pain);
		unregister(pain);
		if(suspended)
			markSuspendedRemoval(pain);
	}

	/**
	 * Places the body 2 blocks from the player, with slots 60 degrees apart by selectedIndex,
	 * offset by m_146908_. Example with that value 0: DEVA lands at (x, z+2), and ASURA at angle
	 * π/3 lands at x − 1.73, z + 1.00. Returns null before registering or particles if m_7967_
	 * rejects the body.
	 */
	private static EntityPainPathBase spawnPath(ServerLevel level, Player player, Path path, UUID manager, long now, CompoundTag suspended)
	{
		EntityPainPathBase pain = path.factory.apply(level);
		pain.bindToOwner(player, manager);
		double angle = Math.toRadians(player.m_146908_()) + path.selectedIndex * Math.PI / 3.0D;
		pain.m_7678_(player.m_20185_() - Math.sin(angle) * 2.0D, player.m_20186_(), player.m_20189_() + Math.cos(angle) * 2.0D,
			player.m_146908_(), player.m_146909_());
		// Applied before the body is added, and only has an effect when the passed entry is
		// flagged suspended.
		applySuspendedState(pain, suspended);
		if(!level.m_7967_(pain))
			return null;
		register(pain);
		spawnSummonParticles(level, pain);
		return pain;
	}

	/**
	 * Restored health is clamped to between 1 and the body's current max, and a stored value of
	 * zero or less becomes 1. Example with a current max of 40: stored 0 gives 1, stored 25 gives
	 * 25, and stored 50 with a stored max of 30 gives min(40, 30) = 30.
	 */
	private static void applySuspendedState(EntityPainPathBase pain, CompoundTag suspended)
	{
		if(pain == null || suspended == null || !suspended.m_128471_(SUSPENDED_KEY))
			return;
		if(suspended.m_128441_(HEALTH_KEY))
		{
			float maxHealth = pain.m_21233_();
			float storedMax = suspended.m_128441_(MAX_HEALTH_KEY) ? suspended.m_128457_(MAX_HEALTH_KEY) : maxHealth;
			float storedHealth = suspended.m_128457_(HEALTH_KEY);
			float health = Math.max(1.0F, Math.min(maxHealth, storedHealth <= 0.0F ? 1.0F : storedHealth));
			if(storedMax > 0.0F && storedHealth > storedMax)
				health = Math.min(maxHealth, storedMax);
			pain.m_21153_(health);
		}
	}

	/**
	 * Returns a body only if it is live, owned by this player and reports this path's index. A
	 * found entity failing those checks is left alone.
	 */
	private static EntityPainPathBase resolvePath(Player player, ItemStack activeStack, Path path, UUID manager)
	{
		CompoundTag tag = getPaths(activeStack).m_128469_(path.key);
		if(!tag.m_128403_(UUID_KEY))
			return null;
		Entity entity = findEntity(player, tag);
		if(entity instanceof EntityPainPathBase pain && pain.m_6084_()
			&& pain.getOwnerUuid().map(player.m_20148_()::equals).orElse(false)
			&& pain.getPathIndex() == path.pathIndex)
		{
			pain.setPainManagerId(manager);
			register(pain);
			return pain;
		}
		return null;
	}

	/**
	 * Marks the entry desired and unsuspended, then stores the UUID, cooldown start, location and
	 * vitals.
	 */
	private static void rememberPath(ItemStack activeStack, Path path, EntityPainPathBase pain, long now)
	{
		CompoundTag paths = getPaths(activeStack);
		CompoundTag tag = paths.m_128469_(path.key);
		tag.m_128379_(DESIRED_KEY, true);
		tag.m_128473_(SUSPENDED_KEY);
		tag.m_128362_(UUID_KEY, pain.m_20148_());
		tag.m_128356_(LAST_TOGGLE_KEY, now);
		updateRuntimeEntry(tag, pain);
		updatePersistentVitals(tag, pain);
		paths.m_128365_(path.key, tag);
		putPaths(activeStack, paths);
	}

	/**
	 * Removes the entry when it has no UUID, when acceptedUuid is null, or when the UUIDs match.
	 * On a mismatch the entry stays, so an old body can't clear a newer body's record.
	 */
	private static void clearPath(ItemStack activeStack, Path path, UUID acceptedUuid)
	{
		CompoundTag paths = getPaths(activeStack);
		CompoundTag tag = paths.m_128469_(path.key);
		if(!tag.m_128403_(UUID_KEY) || acceptedUuid == null || tag.m_128342_(UUID_KEY).equals(acceptedUuid))
		{
			paths.m_128473_(path.key);
			putPaths(activeStack, paths);
		}
	}

	/**
	 * An activeSlot of -1 means nothing is active: every Rinnegan stack is suspended, then all
	 * registered bodies of the owner are discarded.
	 */
	private static void suspendInactiveRinneganRuntime(Player player, int activeSlot)
	{
		for(DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player))
		{
			ItemStack stack = ref.get();
			if(ref.slot() != activeSlot && ItemRinnegan.isRinneganPowerStack(stack) && stack.m_41782_())
				suspendStackRuntime(player, ref, stack);
		}
		if(activeSlot < 0)
			discardRegisteredBodies(player);
	}

	/**
	 * Entries whose body is found are suspended, and the body is flagged and removed; entries
	 * whose body isn't found keep their UUID unchanged.
	 */
	private static void suspendStackRuntime(Player player, DojutsuSlotInventory.StackRef ref, ItemStack stack)
	{
		CompoundTag paths = getPaths(stack);
		boolean changed = false;
		for(Path path : Path.values())
		{
			CompoundTag tag = paths.m_128469_(path.key);
			if(!tag.m_128403_(UUID_KEY))
				continue;
			Entity entity = findEntity(player, tag);
			if(entity instanceof EntityPainPathBase pain)
			{
				// suspendEntry ends by overwriting DIMENSION_KEY with this string, the player's
				// level, replacing the body's dimension that updateRuntimeEntry wrote.
				suspendEntry(tag, pain, player.m_9236_().m_46472_().m_135782_().toString());
				paths.m_128365_(path.key, tag);
				changed = true;
				unregister(pain);
				markSuspendedRemoval(pain);
				pain.m_146870_();
			}
		}
		if(changed)
		{
			putPaths(stack, paths);
			ref.set(stack);
		}
	}

	private static boolean suspendOnePath(Player player, DojutsuSlotInventory.StackRef ref, Path path, EntityPainPathBase pain)
	{
		ItemStack stack = ref.get();
		CompoundTag paths = getPaths(stack);
		CompoundTag tag = paths.m_128469_(path.key);
		if(!tag.m_128403_(UUID_KEY) || !tag.m_128342_(UUID_KEY).equals(pain.m_20148_()))
			return false;
		suspendEntry(tag, pain, player.m_9236_().m_46472_().m_135782_().toString());
		paths.m_128365_(path.key, tag);
		putPaths(stack, paths);
		ref.set(stack);
		return true;
	}

	/**
	 * Vitals and location are read from the body first; then the UUID and entity id are removed,
	 * leaving a desired entry with no UUID. relinkPainPaths with rebuild respawns such an entry,
	 * and toggleSelectedPath clears it.
	 */
	private static void suspendEntry(CompoundTag tag, EntityPainPathBase pain, String dimension)
	{
		tag.m_128379_(DESIRED_KEY, true);
		tag.m_128379_(SUSPENDED_KEY, true);
		updatePersistentVitals(tag, pain);
		updateRuntimeEntry(tag, pain);
		tag.m_128473_(UUID_KEY);
		tag.m_128473_(ENTITY_ID_KEY);
		tag.m_128359_(DIMENSION_KEY, dimension);
	}

	private static void updatePersistentVitals(CompoundTag tag, EntityPainPathBase pain)
	{
		tag.m_128350_(HEALTH_KEY, pain.m_21223_());
		tag.m_128350_(MAX_HEALTH_KEY, pain.m_21233_());
	}

	/**
	 * Scans the slots in order and returns the first Rinnegan stack whose ManagerId equals the
	 * body's. A body with no manager id is matched by the UUID in its path entry and is given that
	 * stack's id, which rewrites the stack. A body whose id matches no stack gets null.
	 */
	private static DojutsuSlotInventory.StackRef findSourceRef(Player player, EntityPainPathBase pain)
	{
		UUID manager = pain.getPainManagerId().orElse(null);
		Path path = Path.byPathIndex(pain.getPathIndex());
		for(DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player))
		{
			ItemStack stack = ref.get();
			if(!ItemRinnegan.isRinneganPowerStack(stack))
				continue;
			CompoundTag paths = getPaths(stack);
			if(manager != null && paths.m_128403_(MANAGER_ID_KEY) && manager.equals(paths.m_128342_(MANAGER_ID_KEY)))
				return ref;
			// Bodies without a manager id are matched by their stored uuid and then assigned one
			if(manager == null && path != null)
			{
				CompoundTag tag = paths.m_128469_(path.key);
				if(tag.m_128403_(UUID_KEY) && pain.m_20148_().equals(tag.m_128342_(UUID_KEY)))
				{
					UUID assigned = ensureManagerId(paths);
					putPaths(stack, paths);
					ref.set(stack);
					pain.setPainManagerId(assigned);
					return ref;
				}
			}
		}
		return null;
	}

	/**
	 * Null unless the active slot holds a Rinnegan power stack.
	 */
	private static DojutsuSlotInventory.StackRef activeRinneganRef(Player player)
	{
		if(player == null)
			return null;
		DojutsuSlotInventory.StackRef active = DojutsuSlotInventory.getActiveRef(player);
		return active != null && ItemRinnegan.isRinneganPowerStack(active.get()) ? active : null;
	}

	/**
	 * Searches each level, limited to the stored dimension when one is set. The cached entity id
	 * is tried first and its entity is accepted only if its UUID matches the stored one; otherwise
	 * the lookup goes by UUID. An id of 0 or less skips the id lookup.
	 */
	private static Entity findEntity(Player player, CompoundTag tag)
	{
		if(player == null || player.m_20194_() == null || !tag.m_128403_(UUID_KEY))
			return null;
		UUID uuid = tag.m_128342_(UUID_KEY);
		String dimension = tag.m_128461_(DIMENSION_KEY);
		for(ServerLevel level : player.m_20194_().m_129785_())
		{
			if(!dimension.isEmpty() && !dimension.equals(level.m_46472_().m_135782_().toString()))
				continue;
			int id = tag.m_128451_(ENTITY_ID_KEY);
			Entity entity = id > 0 ? level.m_6815_(id) : null;
			if(entity != null && uuid.equals(entity.m_20148_()))
				return entity;
			entity = level.m_8791_(uuid);
			if(entity != null)
				return entity;
		}
		return null;
	}

	/**
	 * True only when the entry has a UUID and last X and Z, a level matches the stored dimension,
	 * m_46805_ holds for the last position, and no entity with that UUID is found there. Any
	 * missing piece gives false, so the entry is kept.
	 */
	private static boolean knownEntityAbsent(Player player, CompoundTag tag)
	{
		if(player == null || player.m_20194_() == null || !tag.m_128403_(UUID_KEY)
			|| !tag.m_128441_(LAST_X_KEY) || !tag.m_128441_(LAST_Z_KEY))
			return false;
		String dimension = tag.m_128461_(DIMENSION_KEY);
		for(ServerLevel level : player.m_20194_().m_129785_())
		{
			if(!dimension.equals(level.m_46472_().m_135782_().toString()))
				continue;
			BlockPos pos = BlockPos.m_274561_(tag.m_128459_(LAST_X_KEY), tag.m_128459_(LAST_Y_KEY), tag.m_128459_(LAST_Z_KEY));
			return level.m_46805_(pos) && level.m_8791_(tag.m_128342_(UUID_KEY)) == null;
		}
		return false;
	}

	/**
	 * Returns true only when the entity id or dimension changed, for example a reloaded body with
	 * a new id; a change of position alone returns false.
	 */
	private static boolean updateRuntimeEntry(CompoundTag tag, EntityPainPathBase pain)
	{
		int previousId = tag.m_128451_(ENTITY_ID_KEY);
		String previousDimension = tag.m_128461_(DIMENSION_KEY);
		tag.m_128405_(ENTITY_ID_KEY, pain.m_19879_());
		tag.m_128359_(DIMENSION_KEY, pain.m_9236_().m_46472_().m_135782_().toString());
		tag.m_128347_(LAST_X_KEY, pain.m_20185_());
		tag.m_128347_(LAST_Y_KEY, pain.m_20186_());
		tag.m_128347_(LAST_Z_KEY, pain.m_20189_());
		return previousId != pain.m_19879_() || !previousDimension.equals(tag.m_128461_(DIMENSION_KEY));
	}

	/**
	 * Creates a random id once; every later call returns that same id, which is what binds bodies
	 * to this stack.
	 */
	private static UUID ensureManagerId(CompoundTag paths)
	{
		if(!paths.m_128403_(MANAGER_ID_KEY))
			paths.m_128362_(MANAGER_ID_KEY, UUID.randomUUID());
		return paths.m_128342_(MANAGER_ID_KEY);
	}

	private static CompoundTag getPaths(ItemStack stack)
	{
		return stack.m_41784_().m_128469_(PAIN_PATHS_KEY);
	}

	private static void putPaths(ItemStack stack, CompoundTag paths)
	{
		stack.m_41784_().m_128365_(PAIN_PATHS_KEY, paths);
	}

	/**
	 * Bodies without an owner UUID are never registered.
	 */
	private static void register(EntityPainPathBase pain)
	{
		pain.getOwnerUuid().ifPresent(owner -> LOADED_BY_OWNER.computeIfAbsent(owner, k -> ConcurrentHashMap.newKeySet()).add(pain.m_20148_()));
	}

	/**
	 * Drops the owner's set once it is empty, so the map holds no empty sets.
	 */
	private static void unregister(EntityPainPathBase pain)
	{
		pain.getOwnerUuid().ifPresent(owner ->
		{
			Set<UUID> ids = LOADED_BY_OWNER.get(owner);
			if(ids != null)
			{
				ids.remove(pain.m_20148_());
				if(ids.isEmpty())
					LOADED_BY_OWNER.remove(owner);
			}
		});
	}

	/**
	 * Removes every body the stacks point to without saving its state; the entries themselves are
	 * left in place.
	 */
	private static void discardStoredBodiesWithoutSuspending(Player player)
	{
		if(player == null)
			return;
		for(DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player))
		{
			ItemStack stack = ref.get();
			if(!ItemRinnegan.isRinneganPowerStack(stack) || !stack.m_41782_())
				continue;
			CompoundTag paths = getPaths(stack);
			for(Path path : Path.values())
			{
				CompoundTag tag = paths.m_128469_(path.key);
				Entity entity = findEntity(player, tag);
				if(entity instanceof EntityPainPathBase pain)
				{
					unregister(pain);
					pain.m_146870_();
				}
			}
		}
	}

	private static void markSuspendedRemoval(EntityPainPathBase pain)
	{
		if(pain != null && !pain.m_9236_().m_5776_())
			pain.getPersistentData().m_128379_(SUSPENDED_REMOVAL_FLAG, true);
	}

	/**
	 * Copies and removes the owner's set before the loop, so register or unregister calls made
	 * meanwhile don't change it. Each id is looked up in every level until a body is found. Stack
	 * entries are left untouched.
	 */
	private static void discardRegisteredBodies(Player player)
	{
		if(player.m_20194_() == null)
			return;
		Set<UUID> ids = new HashSet<>(LOADED_BY_OWNER.getOrDefault(player.m_20148_(), Set.of()));
		LOADED_BY_OWNER.remove(player.m_20148_());
		for(UUID id : ids)
		{
			for(ServerLevel level : player.m_20194_().m_129785_())
			{
				Entity entity = level.m_8791_(id);
				if(entity instanceof EntityPainPathBase pain)
				{
					pain.m_146870_();
					break;
				}
			}
		}
	}

	/**
	 * One SEAL_FORMULA particle just above the body's feet, and 120 m_8767_ particles centred at
	 * half its height and spread over its full height.
	 */
	private static void spawnSummonParticles(ServerLevel level, EntityPainPathBase pain)
	{
		Particles.spawnParticle(level, Particles.Types.SEAL_FORMULA, pain.m_20185_(), pain.m_20186_() + 0.015D, pain.m_20189_(), 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, new int[]{200, 0, 60});
		level.m_8767_(ParticleTypes.f_123812_, pain.m_20185_(), pain.m_20186_() + pain.m_20206_() * 0.5D, pain.m_20189_(), 120, 1.5D, pain.m_20206_(), 1.5D, 0.4D);
	}

	/**
	 * Smaller burst than on summoning: 80 particles with a narrower spread and no seal.
	 */
	private static void spawnDismissParticles(EntityPainPathBase pain)
	{
		if(pain.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123812_, pain.m_20185_(), pain.m_20186_() + pain.m_20206_() * 0.5D, pain.m_20189_(), 80, 1.0D, pain.m_20206_(), 1.0D, 0.3D);
	}
}
