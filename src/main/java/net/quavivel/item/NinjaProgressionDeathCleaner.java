/*
 * Keeps ninja progression across death when the keepChakra game rule is on, and wipes it when the
 * rule is off. On death, a snapshot is stored per UUID in a concurrent map. It holds selected
 * persistent-data keys and every progression item in the inventory and ender chest, including
 * those nested in other items' tags. The drops handler then strips progression items from the drop
 * list and from nested item lists. On clone, the snapshot is taken out of the map, its data
 * written back, the new containers purged and the saved stacks put back before both client syncs
 * run. Helpers for loaded chunks and loose item entities near a point apply the same removal
 * rules.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.init.ModGameRules;
import net.quavivel.progression.dna.DnaPotential;
import net.quavivel.progression.nature.BaseNatureProgression;
import net.quavivel.system.clan.ClanBloodlineProgression;
import net.quavivel.system.clan.ClanSavedData;
import net.quavivel.system.clan.MiniClan;
import net.quavivel.system.clan.ProfileSync;

public class NinjaProgressionDeathCleaner {
	/**
	 * Reach of the area cleaning: CLEAN_RADIUS_BLOCKS is the same distance in blocks, 8 × 16 =
	 * 128.
	 */
	private static final int CLEAN_RADIUS_CHUNKS = 8;
	private static final double CLEAN_RADIUS_BLOCKS = CLEAN_RADIUS_CHUNKS * 16.0D;
	/**
	 * Filled by onPlayerDeath and emptied by onPlayerClone, keyed by player UUID; a later death of
	 * the same player replaces the entry.
	 */
	private static final Map<UUID, DeathSnapshot> DEATH_SNAPSHOTS = new ConcurrentHashMap<>();
	/**
	 * Tag keys whose value is read as a list of serialized item stacks, both when capturing nested
	 * progression items and when stripping them.
	 */
	private static final String[] NESTED_ITEM_LIST_KEYS = {"Items", "JutsuPouchItems"};

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onPlayerDeath(LivingDeathEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}

		ServerPlayer deadPlayer = (ServerPlayer) event.getEntity();
		if (deadPlayer.m_9236_().m_5776_()) {
			return;
		}

		if (!ModGameRules.keepChakra(deadPlayer.m_9236_())) {
			return;
		}

		DeathSnapshot snapshot = DeathSnapshot.capture(deadPlayer);
		DEATH_SNAPSHOTS.put(deadPlayer.m_20148_(), snapshot);
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onLivingDrops(LivingDropsEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer)) {
			return;
		}

		ServerPlayer player = (ServerPlayer) event.getEntity();
		if (!ModGameRules.keepChakra(player.m_9236_())) {
			return;
		}
		// Progression stacks leave the drops because the snapshot returns them on clone. Other
		// drops stay but lose nested progression entries, and the stack is set back on the entity
		// once its tag changed.
		event.getDrops().removeIf(itemEntity -> {
			ItemStack stack = itemEntity.m_32055_();
			if (isProgressionStack(stack)) {
				return true;
			}
			if (sanitizeNestedItemData(stack)) {
				itemEntity.m_32045_(stack);
			}
			return false;
		});
	}

	@SubscribeEvent(priority = EventPriority.LOWEST)
	public void onPlayerClone(PlayerEvent.Clone event) {
		if (event.getEntity().m_9236_().m_5776_()) {
			return;
		}

		// A clone that is not a death, such as returning from the End, carries over only
		// DnaPotential here.
		if (!event.isWasDeath()) {
			DnaPotential.copyIfPresent(event.getOriginal(), event.getEntity());
			return;
		}

		if (!ModGameRules.keepChakra(event.getEntity().m_9236_())) {
			clearClanAndProfileOnNonKeptDeath(event);
			return;
		}

		// remove consumes the snapshot, so a second clone for the same death finds nothing and
		// leaves the new player untouched.
		DeathSnapshot snapshot = DEATH_SNAPSHOTS.remove(event.getOriginal().m_20148_());
		if (snapshot == null) {
			return;
		}

		Player newPlayer = event.getEntity();
		snapshot.restorePersistentData(newPlayer);
		// Purging before restoreItems means any progression stack already in the new containers is
		// gone, so each saved stack ends up there once. Nested entries in carriers are also
		// stripped, since the snapshot holds them as separate stacks.
		cleanContainer(newPlayer.m_150109_());
		cleanContainer(newPlayer.m_36327_());
		snapshot.restoreItems(newPlayer);

		// Manda explícitamente la reconstrucción autoritativa al cliente.
		if (newPlayer instanceof ServerPlayer sp) {
			NYCombatProgression.syncToClient(sp);
			PlayerTracker.syncToClient(sp);
		}
	}

	/**
	 * battle_experience is reset to 0 rather than removed; the other progression and profile keys
	 * are removed, and combat, nature, bloodline and DNA state are cleared through their own
	 * classes.
	 */
	private static void clearClanAndProfileOnNonKeptDeath(PlayerEvent.Clone event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			CompoundTag data = player.getPersistentData();
			NYCombatProgression.clearForNewNinjaLife(player);
			data.m_128347_("battle_experience", 0.0D);
			data.m_128473_("ninja_powers_unlocked");
			data.m_128473_("quavivel:base_natures_assigned");
			BaseNatureProgression.clearForNewNinjaLife(player);
			ClanBloodlineProgression.clearForNewNinjaLife(player);
			data.m_128473_("quavivel:ninja_achievement_battle_xp_bonus");
			data.m_128473_("quavivel:start_as_ninja_granted");
			data.m_128473_("quavivel:clan");
			data.m_128473_("quavivel:village");
			data.m_128473_("quavivel:rank");
			data.m_128473_("quavivel:organization");
			data.m_128473_("quavivel:title");
			data.m_128473_("quavivel:reputation");
			data.m_128473_("quavivel:bounty");
			data.m_128473_("quavivel:sub_clan");
			data.m_128473_("quavivel:profile_registered");
			data.m_128473_("quavivel_hsts");
			DnaPotential.clear(player);
			// Clan data needs the server object; without it only the PlayerTracker sync below
			// runs.
			if (player.m_20194_() != null) {
				ClanSavedData saved = ClanSavedData.get(player.m_20194_());
				// Looked up before salir so the members of the clan just left can still be synced
				// when salir reports true.
				MiniClan oldClan = saved.getMiniClanOf(player.m_20148_());
				if (saved.salir(player.m_20148_())) {
					ProfileSync.syncMiniClanMembers(player.m_20194_(), oldClan);
				}
				ProfileSync.sync(player);
			}
			PlayerTracker.syncToClient(player);
		}
	}

	/**
	 * Walks a square of (2 × 8 + 1)² = 289 chunks around center; chunks for which the lookup
	 * returns null are skipped.
	 */
	private static void cleanLoadedInventoriesAround(ServerLevel level, BlockPos center) {
		// Arithmetic shift floors to the chunk index, e.g. x = 35 gives chunk 2 and x = -1 gives
		// chunk -1.
		int centerChunkX = center.m_123341_() >> 4;
		int centerChunkZ = center.m_123343_() >> 4;
		Set<Long> visited = new HashSet<>();

		for (int dx = -CLEAN_RADIUS_CHUNKS; dx <= CLEAN_RADIUS_CHUNKS; dx++) {
			for (int dz = -CLEAN_RADIUS_CHUNKS; dz <= CLEAN_RADIUS_CHUNKS; dz++) {
				int chunkX = centerChunkX + dx;
				int chunkZ = centerChunkZ + dz;
				// Packs chunkX into the high 32 bits and chunkZ into the low 32. The mask keeps a
				// negative chunkZ from sign-extending over chunkX, e.g. (1, -1) gives 0x1FFFFFFFF.
				long key = ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
				if (!visited.add(key)) {
					continue;
				}

				LevelChunk chunk = level.m_7726_().m_7131_(chunkX, chunkZ);
				if (chunk == null) {
					continue;
				}

				for (BlockEntity blockEntity : chunk.m_62954_().values()) {
					cleanBlockEntity(blockEntity);
				}
			}
		}
	}

	/**
	 * A block entity may be both a Container and expose an item handler; both views are cleaned.
	 * The handler branch marks the entity inside the lambda because changed is reassigned and so
	 * cannot be used there.
	 */
	private static void cleanBlockEntity(BlockEntity blockEntity) {
		boolean changed = false;

		if (blockEntity instanceof Container) {
			changed |= cleanContainer((Container) blockEntity);
		}

		blockEntity.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
			if (cleanItemHandler(handler)) {
				blockEntity.m_6596_();
			}
		});

		if (changed) {
			blockEntity.m_6596_();
		}
	}

	/**
	 * Empties slots holding progression stacks and writes sanitized carriers back into their slot;
	 * the container is marked only when a slot changed, and the result tells callers whether one
	 * did.
	 */
	private static boolean cleanContainer(Container container) {
		boolean changed = false;
		for (int slot = 0; slot < container.m_6643_(); slot++) {
			ItemStack stack = container.m_8020_(slot);
			if (stack.m_41619_()) {
				continue;
			}
			if (isProgressionStack(stack)) {
				container.m_6836_(slot, ItemStack.f_41583_);
				changed = true;
			} else if (sanitizeNestedItemData(stack)) {
				container.m_6836_(slot, stack);
				changed = true;
			}
		}
		if (changed) {
			container.m_6596_();
		}
		return changed;
	}

	/**
	 * Handlers that allow direct setting get the slot emptied. Others have the whole count
	 * extracted for real (simulate false), which counts as a change only if something came out.
	 */
	private static boolean cleanItemHandler(IItemHandler handler) {
		boolean changed = false;
		for (int slot = 0; slot < handler.getSlots(); slot++) {
			ItemStack stack = handler.getStackInSlot(slot);
			if (stack.m_41619_()) {
				continue;
			}
			if (isProgressionStack(stack)) {
				if (handler instanceof IItemHandlerModifiable) {
					((IItemHandlerModifiable) handler).setStackInSlot(slot, ItemStack.f_41583_);
					changed = true;
				} else {
					ItemStack extracted = handler.extractItem(slot, stack.m_41613_(), false);
					changed |= !extracted.m_41619_();
				}
			} else if (sanitizeNestedItemData(stack)) {
				if (handler instanceof IItemHandlerModifiable) {
					((IItemHandlerModifiable) handler).setStackInSlot(slot, stack);
				}
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Applies the same rules to item entities within 128 blocks of center: progression items go
	 * through m_146870_, and carriers get their cleaned stack set back.
	 */
	private static void cleanLooseProgressionItemEntities(ServerLevel level, BlockPos center) {
		AABB area = new AABB(center).m_82400_(CLEAN_RADIUS_BLOCKS);
		for (ItemEntity itemEntity : level.m_45976_(ItemEntity.class, area)) {
			ItemStack stack = itemEntity.m_32055_();
			if (isProgressionStack(stack)) {
				itemEntity.m_146870_();
			} else if (sanitizeNestedItemData(stack)) {
				itemEntity.m_32045_(stack);
			}
		}
	}

	/**
	 * A stack with no tag reports no change; otherwise the result is whether cleanCompound edited
	 * the tag.
	 */
	private static boolean sanitizeNestedItemData(ItemStack stack) {
		CompoundTag tag = stack.m_41783_();
		return tag != null && cleanCompound(tag);
	}

	/**
	 * The first pass rebuilds each item list without progression entries, judged by the decoded
	 * stack or by the raw id string, and cleans kept entries recursively. The second pass descends
	 * into every compound and every compound inside a list, including the rebuilt lists, so item
	 * lists at any depth are reached.
	 */
	private static boolean cleanCompound(CompoundTag tag) {
		boolean changed = false;

		// 9 = list tag, 10 = compound tag
		for (String listKey : NESTED_ITEM_LIST_KEYS) {
			if (tag.m_128425_(listKey, 9)) {
				ListTag oldList = tag.m_128437_(listKey, 10);
				ListTag newList = new ListTag();
				for (int i = 0; i < oldList.size(); i++) {
					CompoundTag itemTag = oldList.m_128728_(i);
					ItemStack nestedStack = ItemStack.m_41712_(itemTag);
					if (isProgressionStack(nestedStack) || isProgressionItemId(itemTag.m_128461_("id"))) {
						changed = true;
						continue;
					}
					changed |= cleanCompound(itemTag);
					newList.add(itemTag);
				}
				// The list is replaced only when entries were dropped; otherwise the old list
				// stays under its key.
				if (newList.size() != oldList.size()) {
					tag.m_128365_(listKey, newList);
					changed = true;
				}
			}
		}

		for (String key : new HashSet<>(tag.m_128431_())) {
			Tag child = tag.m_128423_(key);
			if (child instanceof CompoundTag) {
				changed |= cleanCompound((CompoundTag) child);
			} else if (child instanceof ListTag) {
				ListTag list = (ListTag) child;
				for (int i = 0; i < list.size(); i++) {
					Tag element = list.get(i);
					if (element instanceof CompoundTag) {
						changed |= cleanCompound((CompoundTag) element);
					}
				}
			}
		}

		return changed;
	}

	/**
	 * Jutsu and dojutsu item classes count directly, and anything else counts only by its registry
	 * id; null or empty stacks never count.
	 */
	public static boolean isProgressionStack(ItemStack stack) {
		if (stack == null || stack.m_41619_()) {
			return false;
		}

		Item item = stack.m_41720_();
		if (item instanceof ItemJutsu.Base || item instanceof ItemDojutsu.Base) {
			return true;
		}

		ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
		return id != null && isProgressionItemId(id.toString());
	}

	/**
	 * E.g. quavivel:mangekyo_sharingan_x matches by substring, quavivel:katon matches exactly,
	 * quavivel:katon_scroll does not, and minecraft:katon fails the namespace check.
	 */
	private static boolean isProgressionItemId(String id) {
		// Only ids in the quavivel namespace count; dojutsu and biju names match anywhere in the
		// path, other jutsu names must match the path exactly.
		if (id == null || !id.startsWith("quavivel:")) {
			return false;
		}
		String path = id.substring("quavivel:".length());
		if (path.contains("sharingan") || path.contains("byakugan") || path.contains("rinnegan") || path.contains("tenseigan")
				|| path.contains("biju_cloak") || path.contains("jinchuriki")) {
			return true;
		}
		switch (path) {
			case "ninjutsu":
			case "katon":
			case "suiton":
			case "raiton":
			case "futon":
			case "doton":
			case "mokuton":
			case "yoton":
			case "yooton":
			case "hyoton":
			case "shakuton":
			case "shoton":
			case "koton":
			case "meiton":
			case "swift_release":
			case "bakuton":
			case "jiton":
			case "ranton":
			case "futton":
			case "jinton":
			case "inton":
			case "shikotsumyaku":
			case "senjutsu":
			case "six_path_senjutsu":
			case "iryo_jutsu":
			case "eightgates":
			case "kekkei_mora":
				return true;
			default:
				return false;
		}
	}

	/**
	 * Holds what onPlayerDeath captured: selected persistent-data entries plus progression stacks
	 * from the inventory and ender chest. Each stack keeps its slot, or -1 if it was found inside
	 * another item's tag.
	 */
	private static final class DeathSnapshot {
		private final CompoundTag persistentData;
		private final List<SavedStack> inventoryStacks;
		private final List<SavedStack> enderStacks;

		/**
		 * Copied whenever present, without the substring tests that copyHeuristicProgressionKeys
		 * applies to every other key.
		 */
		private static final String[] EXACT_PROGRESS_DATA_KEYS = {
				"battle_experience",
				"ninja_powers_unlocked",
				"quavivel:dna_potential_seed",
				"QuavivelJutsuPack",
				"quavivel:base_natures_assigned",
				"quavivel:base_nature_progression",
				"quavivel:clan_bloodline_progression",
				"quavivel:ninja_achievement_battle_xp_bonus",
				"quavivel:clan",
				"quavivel:village",
				"quavivel:rank",
				"quavivel:organization",
				"quavivel:title",
				"quavivel:reputation",
				"quavivel:bounty",
				"quavivel:profile_registered",
				"FirstGotNinjutsuFlag",
				"JinchurikiTails",
				"JinchurikiBijuuType",
				"RinneSharinganActivated",
				"TenseiganEvolvedTime",
				"tenseiganEvolvedTime",
				"mostRecentlyHadAnyDojutsu",
				"NYCombatXp",
				"NYCombatStyle",
				"NYCombatBonusSkillPoints"
		};

		private DeathSnapshot(CompoundTag persistentData, List<SavedStack> inventoryStacks, List<SavedStack> enderStacks) {
			this.persistentData = persistentData;
			this.inventoryStacks = inventoryStacks;
			this.enderStacks = enderStacks;
		}

		private static DeathSnapshot capture(ServerPlayer player) {
			CompoundTag progressData = new CompoundTag();
			CompoundTag playerData = player.getPersistentData();

			for (String key : EXACT_PROGRESS_DATA_KEYS) {
				if (playerData.m_128441_(key)) {
					progressData.m_128365_(key, playerData.m_128423_(key).m_6426_());
				}
			}
			copyHeuristicProgressionKeys(playerData, progressData);

			List<SavedStack> inventory = new ArrayList<>();
			List<SavedStack> ender = new ArrayList<>();
			captureContainer(player.m_150109_(), inventory);
			captureContainer(player.m_36327_(), ender);
			return new DeathSnapshot(progressData, inventory, ender);
		}

		/**
		 * A key is kept when it names a progression topic and none of the transient markers. E.g.
		 * sharinganlevel is kept, sharinganactive is dropped for active, and bijucd is dropped for
		 * cd. QuavivelDojutsuInventory would match dojutsu, so it is excluded by name.
		 */
		private static void copyHeuristicProgressionKeys(CompoundTag source, CompoundTag target) {
			for (String key : source.m_128431_()) {
				if (target.m_128441_(key) || "QuavivelDojutsuInventory".equals(key)) {
					continue;
				}
				String lower = key.toLowerCase(Locale.ROOT);
				boolean progression = lower.contains("jinchuriki")
						|| lower.contains("biju")
						|| lower.contains("bijuu")
						|| lower.contains("kekkei")
						|| lower.startsWith("nycombatskill.")
						|| lower.contains("dojutsu")
						|| lower.contains("sharingan")
						|| lower.contains("byakugan")
						|| lower.contains("rinnegan")
						|| lower.contains("tenseigan");
				boolean transientState = lower.contains("active")
						|| lower.contains("cooldown")
						|| lower.contains("cd")
						|| lower.contains("temporary")
						|| lower.contains("temp")
						|| lower.contains("jutsukey")
						|| lower.contains("forcebiped")
						|| lower.contains("invulnerable")
						|| lower.contains("deathanimation");
				if (progression && !transientState) {
					target.m_128365_(key, source.m_128423_(key).m_6426_());
				}
			}
		}

		/**
		 * Top-level progression stacks keep their slot index. Any other stack is searched for
		 * progression stacks inside its tag, and those get slot -1.
		 */
		private static void captureContainer(Container container, List<SavedStack> out) {
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stack = container.m_8020_(slot);
				if (stack.m_41619_()) {
					continue;
				}
				if (isProgressionStack(stack)) {
					out.add(new SavedStack(slot, stack));
				} else {
					captureNestedProgressionStacks(stack, out);
				}
			}
		}

		private static void captureNestedProgressionStacks(ItemStack carrier, List<SavedStack> out) {
			CompoundTag tag = carrier.m_41783_();
			if (tag == null) {
				return;
			}
			captureNestedProgressionStacks(tag, out);
		}

		/**
		 * Mirrors the walk in cleanCompound but collects matches instead of removing them,
		 * recursing into non-progression entries so items inside items are found.
		 */
		private static void captureNestedProgressionStacks(CompoundTag tag, List<SavedStack> out) {
			for (String listKey : NESTED_ITEM_LIST_KEYS) {
				if (tag.m_128425_(listKey, 9)) {
					ListTag items = tag.m_128437_(listKey, 10);
					for (int i = 0; i < items.size(); i++) {
						CompoundTag itemTag = items.m_128728_(i);
						ItemStack nestedStack = ItemStack.m_41712_(itemTag);
						if (isProgressionStack(nestedStack)) {
							out.add(new SavedStack(-1, nestedStack));
						} else {
							captureNestedProgressionStacks(itemTag, out);
						}
					}
				}
			}

			for (String key : tag.m_128431_()) {
				// Item lists were already walked above; visiting them again would capture their
				// stacks twice.
				if (isNestedItemListKey(key) && tag.m_128425_(key, 9)) {
					continue;
				}
				Tag child = tag.m_128423_(key);
				if (child instanceof CompoundTag) {
					captureNestedProgressionStacks((CompoundTag) child, out);
				} else if (child instanceof ListTag) {
					ListTag list = (ListTag) child;
					for (int i = 0; i < list.size(); i++) {
						Tag element = list.get(i);
						if (element instanceof CompoundTag) {
							captureNestedProgressionStacks((CompoundTag) element, out);
						}
					}
				}
			}
		}

		private static boolean isNestedItemListKey(String key) {
			for (String listKey : NESTED_ITEM_LIST_KEYS) {
				if (listKey.equals(key)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Every saved key overwrites the value the new player has under it; keys absent from the
		 * snapshot are left as they are.
		 */
		private void restorePersistentData(Player player) {
			CompoundTag target = player.getPersistentData();
			for (String key : persistentData.m_128431_()) {
				target.m_128365_(key, persistentData.m_128423_(key).m_6426_());
			}
		}

		private void restoreItems(Player player) {
			restoreToContainer(player, player.m_150109_(), inventoryStacks, true);
			restoreToContainer(player, player.m_36327_(), enderStacks, false);
		}

		/**
		 * Each stack goes to its saved slot if that slot exists and is empty, otherwise to the
		 * first empty slot. E.g. a saved slot 3 now filled lands in slot 0 if that one is free,
		 * and slot -1 always takes the first empty slot. Stacks that fit nowhere, from inventory
		 * and ender chest alike, are offered to the player's inventory, and passed to m_36176_
		 * when m_36054_ returns false.
		 */
		private static void restoreToContainer(Player owner, Container container, List<SavedStack> stacks, boolean fallbackToInventory) {
			List<ItemStack> overflow = new ArrayList<>();
			for (SavedStack saved : stacks) {
				ItemStack copy = saved.stack.m_41777_();
				int slot = saved.slot;
				if (slot >= 0 && slot < container.m_6643_() && container.m_8020_(slot).m_41619_()) {
					container.m_6836_(slot, copy);
				} else if (!placeInFirstEmptySlot(container, copy)) {
					overflow.add(copy);
				}
			}
			container.m_6596_();

			if (!overflow.isEmpty()) {
				Inventory inventory = owner.m_150109_();
				for (ItemStack stack : overflow) {
					if (!inventory.m_36054_(stack.m_41777_())) {
						owner.m_36176_(stack.m_41777_(), false);
					}
				}
			}
		}

		private static boolean placeInFirstEmptySlot(Container container, ItemStack stack) {
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				if (container.m_8020_(slot).m_41619_()) {
					container.m_6836_(slot, stack.m_41777_());
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Slot index at capture time, or -1 when the stack came from inside another item.
	 */
	private record SavedStack(int slot, ItemStack stack) {
		private SavedStack {
			stack = stack.m_41777_();
		}
	}
}
