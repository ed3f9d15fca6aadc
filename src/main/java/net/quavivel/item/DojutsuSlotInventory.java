/*
 * Keeps up to 18 single-item dojutsu stacks for a player inside the player's persistent NBT. The
 * same compound records which slot each eye (left or right) uses, the active eye, an enabled flag
 * and an auto-equip suppression flag. Mutators read the live compound through getData, which fills
 * defaults and runs normalize; they edit it in place, normalize again and set a dirty flag. The
 * PlayerHook tick handler sees that flag and sends the full state to the owner and the resolved
 * per-eye visual stacks to tracking players. PlayerHook also links the store to cloning, login,
 * death drops, absorbing dojutsu items from the ordinary inventory, claiming unowned stacks and
 * ticking equipped ones.
 */
package net.quavivel.item;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.PlayerTracker;
import net.quavivel.combat.progression.HyugaEligibility;
import net.quavivel.entity.EntityTenTails;
import net.quavivel.init.ModGameRules;
import net.quavivel.network.DojutsuSlotSyncMessage;
import net.quavivel.network.DojutsuVisualSyncMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.system.DojutsuFatigue;

/**
 * Инвентарь узоров на 18 слотов с выбором левого и правого глаза.
 * Серверное состояние хранится в Player persistent data.
 */
public final class DojutsuSlotInventory {
	/**
	 * Key of the compound in the player's persistent data; every other key except DIRTY_SYNC_KEY
	 * lives inside that compound.
	 */
	public static final String DATA_KEY = "QuavivelDojutsuInventory";
	public static final String ITEMS_KEY = "DojutsuItems";
	public static final String SLOT_KEY = "Slot";
	public static final String LEFT_SLOT_KEY = "LeftSlot";
	public static final String RIGHT_SLOT_KEY = "RightSlot";
	public static final String ACTIVE_EYE_KEY = "ActiveEye";
	public static final String ENABLED_KEY = "Enabled";
	public static final String SUPPRESS_AUTO_EQUIP_KEY = "SuppressAutoEquip";
	/**
	 * Stored at the top level of persistent data, not inside DATA_KEY, so replaceData and
	 * clearForNonKeptDeath never overwrite it.
	 */
	public static final String DIRTY_SYNC_KEY = "QuavivelDojutsuInventoryDirtySync";
	/**
	 * Valid slots are 0 to 17. Slot numbers are written as a byte and read back masked with 0xFF,
	 * giving 0 to 255, so entries with larger numbers are skipped by isSlot.
	 */
	public static final int SLOT_COUNT = 18;
	/**
	 * Marks an eye with no assignment and is also the "not found" result of every slot search
	 * here.
	 */
	public static final int NO_SLOT = -1;

	private DojutsuSlotInventory() {
	}

	/**
	 * Raw left and right slot values as stored after normalize; they are not re-checked against
	 * slot contents.
	 */
	public record AssignedSlots(int left, int right) {}

	/**
	 * Shared result for players with no data compound yet, so getAssignedSlots does not create one
	 * just by being asked.
	 */
	private static final AssignedSlots NO_ASSIGNED_SLOTS = new AssignedSlots(NO_SLOT, NO_SLOT);

	/**
	 * For example, 0 and 17 pass, while 18 and NO_SLOT fail.
	 */
	public static boolean isSlot(int slot) {
		return slot >= 0 && slot < SLOT_COUNT;
	}

	/**
	 * Null or empty counts as allowed, so callers test emptiness separately. Because && binds
	 * tighter than ||, a non-empty stack must be an ItemDojutsu.Base, hold exactly one item and
	 * have a maximum stack size of one.
	 */
	public static boolean isAllowedDojutsu(ItemStack stack) {
		return stack == null || stack.m_41619_() || stack.m_41720_() instanceof ItemDojutsu.Base
				&& stack.m_41613_() == 1 && stack.m_41741_() == 1;
	}

	/**
	 * Returns a fresh one-item copy, so the caller's stack object is never stored or later changed
	 * through this class; disallowed and empty input both give the empty stack.
	 */
	public static ItemStack sanitize(ItemStack stack) {
		if (!isAllowedDojutsu(stack)) return ItemStack.f_41583_;
		if (stack == null || stack.m_41619_()) return ItemStack.f_41583_;
		ItemStack copy = stack.m_41777_();
		copy.m_41764_(1);
		return copy;
	}

	/**
	 * For a null player this returns a detached blank compound, so writes to it are lost.
	 * Otherwise it returns the live stored compound, not a copy, creating defaults first: no eye
	 * slots, right eye active, enabled, not suppressed, empty item list. Because normalize runs on
	 * every call, even a read can rewrite eye slots and the active eye.
	 */
	public static CompoundTag getData(Player player) {
		if (player == null) return new CompoundTag();
		CompoundTag persistent = player.getPersistentData();
		if (!persistent.m_128425_(DATA_KEY, 10)) {
			CompoundTag created = new CompoundTag();
			created.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
			created.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
			created.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
			created.m_128379_(ENABLED_KEY, true);
			created.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
			created.m_128365_(ITEMS_KEY, new ListTag());
			persistent.m_128365_(DATA_KEY, created);
		}
		CompoundTag data = persistent.m_128469_(DATA_KEY);
		normalize(player, data);
		return data;
	}

	public static void replaceData(Player player, @Nullable CompoundTag source) {
		if (player == null) return;
		// The source is copied, so the new player's data does not share tag objects with the old
		// one. Missing keys get the same defaults as getData, and a non-list items value is
		// replaced.
		CompoundTag copy = source == null ? new CompoundTag() : source.m_6426_();
		if (!copy.m_128425_(ITEMS_KEY, 9)) copy.m_128365_(ITEMS_KEY, new ListTag());
		if (!copy.m_128441_(LEFT_SLOT_KEY)) copy.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
		if (!copy.m_128441_(RIGHT_SLOT_KEY)) copy.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
		if (!copy.m_128441_(ACTIVE_EYE_KEY)) copy.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
		if (!copy.m_128441_(ENABLED_KEY)) copy.m_128379_(ENABLED_KEY, true);
		if (!copy.m_128441_(SUPPRESS_AUTO_EQUIP_KEY)) copy.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
		// Stored before normalizing, so normalize edits the compound that is actually kept.
		player.getPersistentData().m_128365_(DATA_KEY, copy);
		normalize(player, copy);
	}

	/**
	 * Deep copy used for the sync packet, so the packet contents do not change with later edits to
	 * the live data.
	 */
	public static CompoundTag copyData(Player player) {
		return getData(player).m_6426_();
	}

	private static ListTag readItems(CompoundTag data) {
		// When the key is missing, the returned list is not attached to data, so changes must be
		// stored through writeItems.
		return data.m_128425_(ITEMS_KEY, 9) ? data.m_128437_(ITEMS_KEY, 10) : new ListTag();
	}

	private static void writeItems(CompoundTag data, ListTag items) {
		data.m_128365_(ITEMS_KEY, items);
	}

	/**
	 * Scans the list and uses the first entry whose masked slot byte matches; later entries with
	 * the same slot are ignored. Each call parses a new stack, so changes to the result are not
	 * stored until setStack.
	 */
	public static ItemStack getStack(Player player, int slot) {
		if (!isSlot(slot)) return ItemStack.f_41583_;
		ListTag items = readItems(getData(player));
		for (int i = 0; i < items.size(); i++) {
			CompoundTag itemTag = items.m_128728_(i);
			int itemSlot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			if (itemSlot == slot) {
				ItemStack stack = ItemStack.m_41712_(itemTag);
				return isAllowedDojutsu(stack) ? stack : ItemStack.f_41583_;
			}
		}
		return ItemStack.f_41583_;
	}

	/**
	 * Rebuilds the whole list instead of editing it. Every entry for this slot is removed,
	 * including duplicates, as are out-of-range slots and invalid or empty stacks. The rest are
	 * re-serialized, and the sanitized new stack is appended last, so list order is not slot
	 * order. An empty stack clears the slot.
	 */
	public static void setStack(Player player, int slot, ItemStack stack) {
		if (player == null) return;
		if (!isSlot(slot)) return;
		CompoundTag data = getData(player);
		ItemStack clean = sanitize(stack);
		ListTag old = readItems(data);
		ListTag rebuilt = new ListTag();
		for (int i = 0; i < old.size(); i++) {
			CompoundTag itemTag = old.m_128728_(i);
			int itemSlot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			if (itemSlot == slot) continue;
			if (!isSlot(itemSlot)) continue;
			ItemStack oldStack = ItemStack.m_41712_(itemTag);
			if (isAllowedDojutsu(oldStack) && !oldStack.m_41619_()) {
				CompoundTag copy = new CompoundTag();
				oldStack.m_41739_(copy);
				copy.m_128344_(SLOT_KEY, (byte) itemSlot);
				rebuilt.add(copy);
			}
		}
		if (!clean.m_41619_()) {
			CompoundTag itemTag = new CompoundTag();
			clean.m_41739_(itemTag);
			itemTag.m_128344_(SLOT_KEY, (byte) slot);
			rebuilt.add(itemTag);
		}
		writeItems(data, rebuilt);
		// Normalizing after a clear can re-point eyes. For example, if both eyes used the cleared
		// slot, both become NO_SLOT, and without suppression they are refilled from the first
		// stored entry.
		normalize(player, data);
		markDirty(player);
	}

	/**
	 * Returns the lowest empty index; each probe parses the list again through getStack.
	 */
	public static int firstEmptySlot(Player player) {
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			if (getStack(player, slot).m_41619_()) return slot;
		}
		return NO_SLOT;
	}

	/**
	 * Returns the lowest non-empty slot accepted by the predicate; empty slots are never passed to
	 * it.
	 */
	public static int findFirst(Player player, Predicate<ItemStack> predicate) {
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			ItemStack stack = getStack(player, slot);
			if (!stack.m_41619_() && predicate.test(stack)) return slot;
		}
		return NO_SLOT;
	}

	public static int findMatchingStack(Player player, ItemStack source) {
		if (source == null || source.m_41619_()) return NO_SLOT;
		// Returns the lowest stored slot that ItemStack.m_150942_ accepts against the source; a
		// null or empty source gives NO_SLOT.
		return findFirst(player, stored -> ItemStack.m_150942_(stored, source));
	}

	/**
	 * Вставка в первый пустой слот; уже хранимый такой же узор не дублируется.
	 * autoAssignEmptyEye назначает слот на свободный глаз.
	 */
	public static int insert(Player player, ItemStack stack, boolean autoAssignEmptyEye) {
		// The owner is stamped on the server before the match search, so an unowned incoming stack
		// is compared as if owned by this player. A match returns the existing slot and stores
		// nothing new, so the same dojutsu is not held twice. NO_SLOT means every one of the 18
		// slots is full.
		if (player == null || !isAllowedDojutsu(stack) || stack.m_41619_()) return NO_SLOT;
		ItemStack copy = prepareForStorage(player, stack);
		int existing = findMatchingStack(player, copy);
		if (existing >= 0) {
			if (autoAssignEmptyEye) assignFirstEmptyEye(player, existing);
			return existing;
		}
		int slot = firstEmptySlot(player);
		if (slot < 0) return NO_SLOT;
		setStack(player, slot, copy);
		if (autoAssignEmptyEye) assignFirstEmptyEye(player, slot);
		return slot;
	}

	private static ItemStack prepareForStorage(Player player, ItemStack stack) {
		// Client-side calls get only the sanitized copy. On the server, an owner is set only when
		// none is recorded, so an existing owner is kept.
		ItemStack copy = sanitize(stack);
		if (copy.m_41619_() || player.m_9236_().m_5776_()) return copy;
		if (copy.m_41720_() instanceof ItemDojutsu.Base dojutsu && dojutsu.getOwnerId(copy) == null) {
			dojutsu.setOwner(copy, player);
		}
		return copy;
	}

	/**
	 * Clears the slot through setStack, which may re-point the eyes, and returns a copy of the
	 * stack read beforehand.
	 */
	public static ItemStack remove(Player player, int slot) {
		ItemStack stack = getStack(player, slot);
		if (stack.m_41619_()) return ItemStack.f_41583_;
		setStack(player, slot, ItemStack.f_41583_);
		return stack.m_41777_();
	}

	/**
	 * One live reference per non-empty slot in slot order; each reference re-reads its slot, so it
	 * reflects later changes.
	 */
	public static List<StackRef> allRefs(Player player) {
		ArrayList<StackRef> refs = new ArrayList<>();
		if (player == null) return refs;
		for (int slot = 0; slot < SLOT_COUNT; slot++) {
			if (!getStack(player, slot).m_41619_()) refs.add(new DojutsuRef(player, slot));
		}
		return refs;
	}

	public static int getEyeSlot(Player player, Eye eye) {
		CompoundTag data = getData(player);
		// An eye pointing at a slot that is now empty reports NO_SLOT rather than the stale
		// number.
		int slot = data.m_128451_(eye.slotKey());
		return isSlot(slot) && !getStack(player, slot).m_41619_() ? slot : NO_SLOT;
	}

	public static ItemStack getEyeDojutsu(Player player, Eye eye) {
		int slot = getEyeSlot(player, eye);
		return slot >= 0 ? getStack(player, slot) : ItemStack.f_41583_;
	}

	public static ItemStack getLeftDojutsu(Player player) {
		return getEyeDojutsu(player, Eye.LEFT);
	}

	public static ItemStack getRightDojutsu(Player player) {
		return getEyeDojutsu(player, Eye.RIGHT);
	}

	// --- Enabled state ---

	public static boolean isEnabled(Player player) {
		// A missing key counts as enabled; a null player is treated as disabled.
		if (player == null) return false;
		CompoundTag data = getData(player);
		return !data.m_128441_(ENABLED_KEY) || data.m_128471_(ENABLED_KEY);
	}

	public static boolean hasInventoryData(Player player) {
		// Checks for the compound without creating it, unlike getData.
		return player != null && player.getPersistentData().m_128425_(DATA_KEY, 10);
	}

	public static AssignedSlots getAssignedSlots(Player player) {
		if (!hasInventoryData(player)) return NO_ASSIGNED_SLOTS;
		CompoundTag data = getData(player);
		return new AssignedSlots(data.m_128451_(LEFT_SLOT_KEY), data.m_128451_(RIGHT_SLOT_KEY));
	}

	public static void setEnabled(Player player, boolean enabled) {
		if (player == null) return;
		CompoundTag data = getData(player);
		// Returns early when the stored value already matches, so no dirty flag or side effects
		// occur.
		if (data.m_128471_(ENABLED_KEY) == enabled && data.m_128441_(ENABLED_KEY)) return;
		data.m_128379_(ENABLED_KEY, enabled);
		// Only disabling, and only on the server, removes the mob effect MobEffects.f_19611_ and
		// pauses DojutsuFatigue recovery for server players; enabling does neither.
		if (!enabled && !player.m_9236_().m_5776_()) {
			player.m_21195_(MobEffects.f_19611_);
			if (player instanceof ServerPlayer serverPlayer) {
				DojutsuFatigue.pauseRecovery(serverPlayer);
			}
		}
		normalize(player, data);
		markDirty(player);
	}

	public static boolean toggleEnabled(Player player) {
		// Returns the new state after applying it.
		boolean newState = !isEnabled(player);
		setEnabled(player, newState);
		return newState;
	}

	public static boolean isAutoEquipSuppressed(Player player) {
		return player != null && getData(player).m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
	}

	/**
	 * Resolution order: disabled gives empty; then the eye's own stack; then, unless suppressed,
	 * the opposite eye's stack. For example, with left on slot 3, right unset and no suppression,
	 * the right eye also shows slot 3.
	 */
	public static ItemStack getVisualDojutsu(Player player, Eye eye) {
		if (!isEnabled(player)) return ItemStack.f_41583_;
		ItemStack exact = getEyeDojutsu(player, eye);
		if (!exact.m_41619_()) return exact;
		if (isAutoEquipSuppressed(player)) return ItemStack.f_41583_;
		ItemStack opposite = getEyeDojutsu(player, eye.opposite());
		return opposite.m_41619_() ? ItemStack.f_41583_ : opposite;
	}

	public static Eye getActiveEye(Player player) {
		CompoundTag data = getData(player);
		// byId maps any stored id other than LEFT's to RIGHT.
		return Eye.byId(data.m_128451_(ACTIVE_EYE_KEY));
	}

	public static void setActiveEye(Player player, Eye eye) {
		if (player == null || eye == null) return;
		CompoundTag data = getData(player);
		data.m_128405_(ACTIVE_EYE_KEY, eye.id());
		normalize(player, data);
		markDirty(player);
	}

	/**
	 * Switches to the opposite eye only if it holds a stack; otherwise it re-sets the current eye
	 * if that holds one. For example, with right active, left empty and right on slot 2, the
	 * result is still right and true. False means neither eye has a stack.
	 */
	public static boolean cycleActiveEye(Player player) {
		if (player == null) return false;
		Eye current = getActiveEye(player);
		Eye next = current.opposite();
		if (!getEyeDojutsu(player, next).m_41619_()) {
			setActiveEye(player, next);
			return true;
		}
		if (!getEyeDojutsu(player, current).m_41619_()) {
			setActiveEye(player, current);
			return true;
		}
		return false;
	}

	public static ItemStack getActiveDojutsu(Player player) {
		// Same fallback as getVisualDojutsu, but applied to the active eye.
		if (!isEnabled(player)) return ItemStack.f_41583_;
		Eye active = getActiveEye(player);
		ItemStack activeStack = getEyeDojutsu(player, active);
		if (!activeStack.m_41619_()) return activeStack;
		if (isAutoEquipSuppressed(player)) return ItemStack.f_41583_;
		activeStack = getEyeDojutsu(player, active.opposite());
		return activeStack.m_41619_() ? ItemStack.f_41583_ : activeStack;
	}

	public static void setEyeSlot(Player player, Eye eye, int slot) {
		if (player == null || eye == null) return;
		CompoundTag data = getData(player);
		// Clearing happens for NO_SLOT, out-of-range or empty slots. If both eyes end up empty,
		// suppression is set so normalize does not refill them from storage right away.
		if (slot == NO_SLOT || !isSlot(slot) || getStack(player, slot).m_41619_()) {
			data.m_128405_(eye.slotKey(), NO_SLOT);
			if (data.m_128451_(Eye.LEFT.slotKey()) == NO_SLOT && data.m_128451_(Eye.RIGHT.slotKey()) == NO_SLOT) {
				data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
			}
		} else {
			// When an eye is assigned, suppression is cleared only if the opposite eye already
			// holds a real stack; otherwise the previous flag stays. If the flag stays false and
			// the opposite eye is empty, normalize then mirrors this slot onto it.
			boolean wasSuppressed = data.m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
			data.m_128405_(eye.slotKey(), slot);
			int oppositeSlot = data.m_128451_(eye.opposite().slotKey());
			boolean oppositeReal = isSlot(oppositeSlot) && !rawGetStack(data, oppositeSlot).m_41619_();
			data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, oppositeReal ? false : wasSuppressed);
		}
		normalize(player, data);
		markDirty(player);
	}

	/**
	 * Обычное одиночное колесо очищает только сохранённый выбор стороны, но не
	 * уничтожает узор в инвентаре и никогда не оставляет обоих глаз пустыми.
	 */
	public static boolean clearEyeForNormalWheel(Player player, Eye eye) {
		// Refuses when the opposite eye holds nothing, which keeps at least one eye equipped.
		// Suppression is set so normalize does not mirror the opposite slot back into the cleared
		// eye, and the active eye moves off the cleared side.
		if (player == null || eye == null) return false;
		CompoundTag data = getData(player);
		Eye opposite = eye.opposite();
		int oppositeSlot = data.m_128451_(opposite.slotKey());
		if (!isSlot(oppositeSlot) || rawGetStack(data, oppositeSlot).m_41619_()) return false;
		data.m_128405_(eye.slotKey(), NO_SLOT);
		data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
		if (Eye.byId(data.m_128451_(ACTIVE_EYE_KEY)) == eye) {
			data.m_128405_(ACTIVE_EYE_KEY, opposite.id());
		}
		normalize(player, data);
		markDirty(player);
		return true;
	}

	/**
	 * Назначает узор из слота на свободный глаз; если свободны оба глаза,
	 * узор ставится в оба сразу, а активным становится правый.
	 */
	public static boolean assignFirstEmptyEye(Player player, int slot) {
		// Free eyes are judged by getEyeSlot, so eyes pointing at empty slots count as free. When
		// both are free, both are written directly with the right eye active. Otherwise the right
		// eye is filled before the left, and if both are taken nothing changes and the result is
		// false.
		if (player == null || !isSlot(slot) || getStack(player, slot).m_41619_()) return false;
		int right = getEyeSlot(player, Eye.RIGHT);
		int left = getEyeSlot(player, Eye.LEFT);
		if (right == NO_SLOT && left == NO_SLOT) {
			CompoundTag data = getData(player);
			data.m_128405_(Eye.RIGHT.slotKey(), slot);
			data.m_128405_(Eye.LEFT.slotKey(), slot);
			data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
			data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
			normalize(player, data);
			markDirty(player);
			return true;
		}
		if (right == NO_SLOT) {
			setEyeSlot(player, Eye.RIGHT, slot);
			return true;
		}
		if (left == NO_SLOT) {
			setEyeSlot(player, Eye.LEFT, slot);
			return true;
		}
		return false;
	}

	// --- Passive / ownership queries ---

	public static List<ItemStack> getPassiveDojutsuStacks(Player player) {
		// The set removes duplicates when both eyes share a slot, so at most two stacks are
		// returned, the left eye's first; none are returned when disabled.
		ArrayList<ItemStack> out = new ArrayList<>(2);
		if (!isEnabled(player)) return out;
		Set<Integer> seen = new LinkedHashSet<>();
		int left = getEyeSlot(player, Eye.LEFT);
		int right = getEyeSlot(player, Eye.RIGHT);
		if (left >= 0) seen.add(left);
		if (right >= 0) seen.add(right);
		for (int slot : seen) {
			ItemStack stack = getStack(player, slot);
			if (!stack.m_41619_()) out.add(stack);
		}
		return out;
	}

	public static boolean hasAnyStoredDojutsu(Player player) {
		return !allRefs(player).isEmpty();
	}

	/**
	 * Есть ли в инвентаре узор данного предмета, принадлежащий игроку. Узор без
	 * владельца при этом присваивается игроку.
	 */
	public static boolean hasOwnerMatchingItem(Player player, Item matchingItem) {
		// Checks stored stacks of the given item in slot order. The first unowned match is claimed
		// for this player and written back, and set also marks the data dirty. A match owned by
		// this player returns true; matches owned by others are skipped.
		if (player == null || matchingItem == null) return false;
		for (StackRef ref : allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack.m_41619_() || !stack.m_150930_(matchingItem)) continue;
			if (stack.m_41720_() instanceof ItemDojutsu.Base dojutsu) {
				UUID owner = dojutsu.getOwnerId(stack);
				if (owner == null) {
					dojutsu.setOwner(stack, player);
					ref.set(stack);
					ref.save();
					return true;
				}
				if (owner.equals(player.m_20148_())) return true;
				continue; // узор чужого владельца
			}
			return true;
		}
		return false;
	}

	public static boolean hasPassive(Player player, Predicate<ItemStack> predicate) {
		// Only eye-assigned stacks are tested, and none while disabled.
		for (ItemStack stack : getPassiveDojutsuStacks(player)) {
			if (predicate.test(stack)) return true;
		}
		return false;
	}

	// --- Death rules ---

	/**
	 * Узоры, выбранные для глаз, изымаются и возвращаются списком.
	 * keepChakra=true: невыбранные узоры остаются, авто-экип подавляется, если что-то осталось.
	 * keepChakra=false: невыбранные узоры удаляются, состояние Enabled сбрасывается.
	 */
	public static List<ItemStack> extractSelectedForDeath(Player player, boolean keepChakra) {
		// Eye slots are read raw after getData has normalized them. The set means a slot shared by
		// both eyes drops a single stack.
		ArrayList<ItemStack> dropped = new ArrayList<>(2);
		if (player == null) return dropped;
		CompoundTag data = getData(player);
		LinkedHashSet<Integer> droppedSlots = new LinkedHashSet<>();
		int left = data.m_128451_(LEFT_SLOT_KEY);
		int right = data.m_128451_(RIGHT_SLOT_KEY);
		if (isSlot(left) && !rawGetStack(data, left).m_41619_()) droppedSlots.add(left);
		if (isSlot(right) && !rawGetStack(data, right).m_41619_()) droppedSlots.add(right);

		ListTag old = readItems(data);
		ListTag kept = new ListTag();
		// Rebuilds the list. Selected stacks go to the returned list, unselected ones are kept
		// only with keepChakra, and invalid entries are discarded either way.
		for (int i = 0; i < old.size(); i++) {
			CompoundTag itemTag = old.m_128728_(i);
			int slot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			ItemStack stack = ItemStack.m_41712_(itemTag);
			if (!isSlot(slot) || !isAllowedDojutsu(stack) || stack.m_41619_()) continue;
			if (droppedSlots.contains(slot)) {
				dropped.add(stack.m_41777_());
			} else if (keepChakra) {
				CompoundTag copy = new CompoundTag();
				stack.m_41739_(copy);
				copy.m_128344_(SLOT_KEY, (byte) slot);
				kept.add(copy);
			}
		}
		data.m_128365_(ITEMS_KEY, kept);
		data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
		data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
		data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
		// Eyes are left empty. With keepChakra and stacks remaining, suppression stops normalize
		// from auto-equipping the survivors. For example, eyes on slot 2 with slots 2 and 5 stored
		// drops slot 2, keeps slot 5 and leaves both eyes unset.
		data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, keepChakra && !kept.isEmpty());
		if (!keepChakra) {
			// Без keepChakra сбрасывается и выключенное состояние узоров.
			data.m_128379_(ENABLED_KEY, true);
		}
		normalize(player, data);
		markDirty(player);
		return dropped;
	}

	public static List<ItemStack> removeEquippedForPvpTheft(Player player) {
		// Same as a keep-chakra death: equipped stacks are removed and returned, while unselected
		// ones stay.
		return extractSelectedForDeath(player, true);
	}

	/**
	 * Ослепляет узор в слоте: Sharingan помечается через ItemSharingan.setBlinded, прочие узоры
	 * получают NBT-флаг sharingan_blinded. Слот снимается с глаз, авто-экип подавляется.
	 */
	public static ItemStack sacrificeEquippedEye(Player player, Eye eye) {
		if (player == null || eye == null) return ItemStack.f_41583_;
		// Uses the raw stored slot number; an unset eye passes NO_SLOT, which yields the empty
		// stack.
		CompoundTag data = getData(player);
		return sacrificeStoredSlot(player, data.m_128451_(eye.slotKey()));
	}

	public static ItemStack sacrificeStoredSlot(Player player, int slot) {
		if (player == null || !isSlot(slot)) return ItemStack.f_41583_;
		CompoundTag data = getData(player);
		ItemStack original = rawGetStack(data, slot);
		if (original.m_41619_()) return ItemStack.f_41583_;

		// Marks a copy: Sharingan stacks go through ItemSharingan.setBlinded, and other stacks get
		// a boolean in their own tag.
		ItemStack sacrificed = original.m_41777_();
		if (sacrificed.m_41720_() instanceof ItemSharingan.Base) {
			ItemSharingan.setBlinded(sacrificed, true);
		} else {
			sacrificed.m_41784_().m_128379_("sharingan_blinded", true);
		}

		ListTag old = readItems(data);
		ListTag rebuilt = new ListTag();
		// Rebuilds the list in its original order, replacing every entry with this slot number by
		// the marked stack rather than removing duplicates.
		for (int i = 0; i < old.size(); i++) {
			CompoundTag itemTag = old.m_128728_(i);
			int itemSlot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			if (!isSlot(itemSlot)) continue;
			ItemStack storedStack = itemSlot == slot ? sacrificed : ItemStack.m_41712_(itemTag);
			if (!isAllowedDojutsu(storedStack) || storedStack.m_41619_()) continue;
			CompoundTag copy = new CompoundTag();
			storedStack.m_41739_(copy);
			copy.m_128344_(SLOT_KEY, (byte) itemSlot);
			rebuilt.add(copy);
		}
		writeItems(data, rebuilt);
		// Any eye that pointed at the slot is unset, whether or not it was the eye passed in.
		if (data.m_128451_(LEFT_SLOT_KEY) == slot) data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
		if (data.m_128451_(RIGHT_SLOT_KEY) == slot) data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
		// Глаз остаётся пустым, а не получает auto-fallback.
		data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, true);
		normalize(player, data);
		markDirty(player);
		// Returns a separate copy, so changes by the caller do not reach the stored stack.
		return sacrificed.m_41777_();
	}

	public static void clearForNonKeptDeath(Player player) {
		if (player == null) return;
		// Writes defaults directly without normalize. Suppression is cleared so stacks stored
		// later are auto-equipped.
		CompoundTag data = getData(player);
		data.m_128365_(ITEMS_KEY, new ListTag());
		data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
		data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);
		data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
		// После очистки узоры снова включены.
		data.m_128379_(ENABLED_KEY, true);
		data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);
		markDirty(player);
	}

	// --- Sync ---

	public static void markDirty(Player player) {
		if (player == null) return;
		// Only sets the flag; the actual send happens in onPlayerTick, so several edits in one
		// tick produce one sync.
		player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, true);
	}

	/**
	 * id is what ACTIVE_EYE_KEY stores, and slotKey names the compound field holding that eye's
	 * slot.
	 */
	public enum Eye {
		LEFT(0, LEFT_SLOT_KEY),
		RIGHT(1, RIGHT_SLOT_KEY);

		private final int id;
		private final String slotKey;

		Eye(int id, String slotKey) {
			this.id = id;
			this.slotKey = slotKey;
		}

		public int id() {
			return id;
		}

		public String slotKey() {
			return slotKey;
		}

		public Eye opposite() {
			return this == LEFT ? RIGHT : LEFT;
		}

		public static Eye byId(int id) {
			// Any value other than 0 maps to RIGHT, so invalid stored ids act as the right eye.
			return id == LEFT.id ? LEFT : RIGHT;
		}
	}

	/**
	 * Owner gets the full inventory; other clients get only the resolved visual stacks.
	 */
	public static void syncToClient(ServerPlayer player) {
		// Sends a full data copy to the owner, then the visual state to tracking players and the
		// owner, and refreshes HyugaEligibility. The dirty flag is cleared last.
		if (player == null) return;
		QuavivelNetwork.PACKET_HANDLER.send(
				PacketDistributor.PLAYER.with(() -> player),
				new DojutsuSlotSyncMessage(copyData(player)));
		syncVisualToTracking(player);
		HyugaEligibility.refresh(player);
		player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, false);
	}

	/**
	 * Полный sync инвентаря только владельцу, без визуального sync окружающим игрокам.
	 */
	public static void syncOwnerOnly(ServerPlayer player) {
		if (player == null) return;
		// Same owner packet as syncToClient, but tracking players are not updated and
		// HyugaEligibility is not refreshed.
		QuavivelNetwork.PACKET_HANDLER.send(
				PacketDistributor.PLAYER.with(() -> player),
				new DojutsuSlotSyncMessage(copyData(player)));
		player.getPersistentData().m_128379_(DIRTY_SYNC_KEY, false);
	}

	public static void syncVisualToTracking(ServerPlayer player) {
		if (player == null) return;
		// The packet carries the entity id, both resolved visual stacks and the active eye. A
		// disabled player sends two empty stacks.
		QuavivelNetwork.PACKET_HANDLER.send(
				PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
				new DojutsuVisualSyncMessage(
						player.m_19879_(),
						getVisualDojutsu(player, Eye.LEFT),
						getVisualDojutsu(player, Eye.RIGHT),
						getActiveEye(player)));
	}

	/**
	 * Sends one tracked player's visual state to a single viewer, used when tracking begins.
	 */
	public static void syncVisualTo(ServerPlayer tracked, ServerPlayer viewer) {
		if (tracked == null || viewer == null) return;
		QuavivelNetwork.PACKET_HANDLER.send(
				PacketDistributor.PLAYER.with(() -> viewer),
				new DojutsuVisualSyncMessage(
						tracked.m_19879_(),
						getVisualDojutsu(tracked, Eye.LEFT),
						getVisualDojutsu(tracked, Eye.RIGHT),
						getActiveEye(tracked)));
	}

	// --- Normalization ---

	private static void normalize(Player player, CompoundTag data) {
		// Runs on every getData call, so it reads only from the given compound through raw
		// helpers; calling getStack here would re-enter getData.
		if (!data.m_128425_(ITEMS_KEY, 9)) data.m_128365_(ITEMS_KEY, new ListTag());

		int left = data.m_128441_(LEFT_SLOT_KEY) ? data.m_128451_(LEFT_SLOT_KEY) : NO_SLOT;
		int right = data.m_128441_(RIGHT_SLOT_KEY) ? data.m_128451_(RIGHT_SLOT_KEY) : NO_SLOT;
		// Eye pointers that are out of range or point at empty slots are reset before any fallback
		// is applied.
		if (!isSlot(left) || rawGetStack(data, left).m_41619_()) data.m_128405_(LEFT_SLOT_KEY, NO_SLOT);
		if (!isSlot(right) || rawGetStack(data, right).m_41619_()) data.m_128405_(RIGHT_SLOT_KEY, NO_SLOT);

		int activeId = data.m_128441_(ACTIVE_EYE_KEY) ? data.m_128451_(ACTIVE_EYE_KEY) : Eye.RIGHT.id();
		// Only an out-of-range id is rewritten; a missing key is left for byId, which treats it as
		// right.
		if (activeId != Eye.LEFT.id() && activeId != Eye.RIGHT.id()) data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());

		// Enabled defaults true
		if (!data.m_128441_(ENABLED_KEY)) data.m_128379_(ENABLED_KEY, true);

		// SuppressAutoEquip default false
		if (!data.m_128441_(SUPPRESS_AUTO_EQUIP_KEY)) data.m_128379_(SUPPRESS_AUTO_EQUIP_KEY, false);

		// Empty eyes are filled from the first stored stack or mirrored from the other eye.
		left = data.m_128451_(LEFT_SLOT_KEY);
		right = data.m_128451_(RIGHT_SLOT_KEY);
		// First stored entry in list order, not the lowest slot number. For example, a list
		// holding slots 7 then 2 yields 7.
		int firstReal = firstRawStoredSlot(data);
		// Auto-equip fallback не применяется при suppressAutoEquip
		boolean suppressed = data.m_128471_(SUPPRESS_AUTO_EQUIP_KEY);
		// Unless suppressed: with both eyes empty and something stored, both eyes take that slot
		// and right becomes active; with only one eye set, it is mirrored to the other.
		if (!suppressed && firstReal >= 0 && left == NO_SLOT && right == NO_SLOT) {
			data.m_128405_(LEFT_SLOT_KEY, firstReal);
			data.m_128405_(RIGHT_SLOT_KEY, firstReal);
			data.m_128405_(ACTIVE_EYE_KEY, Eye.RIGHT.id());
		} else if (!suppressed && isSlot(left) && right == NO_SLOT) {
			data.m_128405_(RIGHT_SLOT_KEY, left);
		} else if (!suppressed && isSlot(right) && left == NO_SLOT) {
			data.m_128405_(LEFT_SLOT_KEY, right);
		}

		// Keep active eye pointing at something real when possible.
		Eye active = Eye.byId(data.m_128451_(ACTIVE_EYE_KEY));
		// The active eye moves only when it is empty and the opposite eye is not, so with both
		// empty it stays as stored.
		if (getRawEyeStack(data, active).m_41619_() && !getRawEyeStack(data, active.opposite()).m_41619_()) {
			data.m_128405_(ACTIVE_EYE_KEY, active.opposite().id());
		}
	}

	/**
	 * Skips out-of-range and invalid entries and returns NO_SLOT when none remain.
	 */
	private static int firstRawStoredSlot(CompoundTag data) {
		ListTag items = readItems(data);
		for (int i = 0; i < items.size(); i++) {
			CompoundTag itemTag = items.m_128728_(i);
			int slot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			if (!isSlot(slot)) continue;
			ItemStack stack = ItemStack.m_41712_(itemTag);
			if (isAllowedDojutsu(stack) && !stack.m_41619_()) return slot;
		}
		return NO_SLOT;
	}

	private static ItemStack getRawEyeStack(CompoundTag data, Eye eye) {
		// Reads the raw eye value without the range or content check in getEyeSlot; rawGetStack
		// handles invalid slots.
		int slot = data.m_128451_(eye.slotKey());
		return rawGetStack(data, slot);
	}

	/**
	 * Same lookup as getStack, but on the given compound and without calling getData, which makes
	 * it usable inside normalize.
	 */
	private static ItemStack rawGetStack(CompoundTag data, int slot) {
		if (!isSlot(slot)) return ItemStack.f_41583_;
		ListTag items = readItems(data);
		for (int i = 0; i < items.size(); i++) {
			CompoundTag itemTag = items.m_128728_(i);
			int itemSlot = itemTag.m_128445_(SLOT_KEY) & 0xFF;
			if (itemSlot == slot) {
				ItemStack stack = ItemStack.m_41712_(itemTag);
				return isAllowedDojutsu(stack) ? stack : ItemStack.f_41583_;
			}
		}
		return ItemStack.f_41583_;
	}

	/**
	 * Handle to a specific slot in player's inventory; get() reads the stored stack anew.
	 * Мутабельная ссылка на узор по слоту инвентаря: set() записывает стек обратно в слот.
	 */
	public interface StackRef {
		int slot();
		ItemStack get();
		/**
		 * Writes through setStack semantics, so an empty stack clears the slot and the eyes may be
		 * re-pointed.
		 */
		void set(ItemStack stack);
		/**
		 * Handles a null result as empty too, although DojutsuRef never returns null.
		 */
		default boolean isEmpty() { ItemStack s = get(); return s == null || s.m_41619_(); }
		/** Помечает инвентарь грязным (persistent dirty) — дёрнет синк в конце тика. */
		void save();
	}

	/**
	 * Holds only the player and slot number with no cached stack; every get parses again, and
	 * every set rebuilds the list, normalizes and marks dirty.
	 */
	private static final class DojutsuRef implements StackRef {
		private final Player player;
		private final int slot;
		private DojutsuRef(Player player, int slot) { this.player = player; this.slot = slot; }
		@Override public int slot() { return slot; }
		@Override public ItemStack get() { return DojutsuSlotInventory.getStack(player, slot); }
		@Override public void set(ItemStack stack) { DojutsuSlotInventory.setStack(player, slot, stack); }
		@Override public void save() { DojutsuSlotInventory.markDirty(player); }
	}

	public static StackRef getRef(Player player, int slot) {
		// Returns null rather than a reference for invalid or empty slots, so callers must check
		// for null.
		if (player == null || !isSlot(slot)) return null;
		if (getStack(player, slot).m_41619_()) return null;
		return new DojutsuRef(player, slot);
	}

	public static StackRef getEyeRef(Player player, Eye eye) {
		// Null when the eye has no valid, non-empty slot.
		int slot = getEyeSlot(player, eye);
		return slot >= 0 ? getRef(player, slot) : null;
	}

	/**
	 * Ссылка на активно экипированный узор (по LeftSlot/RightSlot/ActiveEye).
	 * Если активный пуст и авто-экип не подавлен — пробует другой глаз.
	 */
	public static StackRef getActiveRef(Player player) {
		// Returns null where getActiveDojutsu returns the empty stack: when disabled, or when
		// suppressed and the active eye is empty.
		if (player == null || !isEnabled(player)) return null;
		Eye active = getActiveEye(player);
		StackRef ref = getEyeRef(player, active);
		if (ref != null && !ref.isEmpty()) return ref;
		if (isAutoEquipSuppressed(player)) return null;
		return getEyeRef(player, active.opposite());
	}

	public static ItemStack removeMatchingStored(Player player, ItemStack stackTemplate) {
		// Removes only the lowest matching slot and returns the removed copy, or the empty stack
		// when nothing matches.
		int slot = findMatchingStack(player, stackTemplate);
		return slot >= 0 ? remove(player, slot) : ItemStack.f_41583_;
	}

	/**
	 * Присваивает игроку хранимые узоры без владельца. Работает только на сервере.
	 */
	private static boolean claimUnownedStoredDojutsu(Player player) {
		// Each claimed stack is written back through set, so the list is rebuilt once per claim
		// and the data is marked dirty.
		if (player == null || player.m_9236_().m_5776_()) return false;
		boolean changed = false;
		for (StackRef ref : allRefs(player)) {
			ItemStack stack = ref.get();
			if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemDojutsu.Base dojutsu)) continue;
			if (dojutsu.getOwnerId(stack) == null) {
				dojutsu.setOwner(stack, player);
				ref.set(stack);
				changed = true;
			}
		}
		return changed;
	}

	/** Активный узор получает onArmorTick, второй экипированный глаз — onDojutsuPassiveTick. */
	public static void tickEquippedDojutsu(Player player) {
		// The active slot is resolved first. When both eyes share that slot, the set holds it once
		// and it gets only onArmorTick; a second, different equipped slot gets
		// onDojutsuPassiveTick.
		if (player == null || !isEnabled(player)) return;
		StackRef activeRef = getActiveRef(player);
		int activeSlot = activeRef != null ? activeRef.slot() : NO_SLOT;
		Set<Integer> equippedSlots = new LinkedHashSet<>();
		int left = getEyeSlot(player, Eye.LEFT);
		int right = getEyeSlot(player, Eye.RIGHT);
		if (left >= 0) equippedSlots.add(left);
		if (right >= 0) equippedSlots.add(right);
		for (int slot : equippedSlots) {
			StackRef ref = getRef(player, slot);
			if (ref == null || ref.isEmpty()) continue;
			ItemStack stack = ref.get();
			if (!(stack.m_41720_() instanceof ItemDojutsu.Base dojutsu)) continue;
			// A snapshot before the tick is compared with the stack afterwards; unchanged stacks
			// are not written back, which avoids a rebuild and a dirty flag every tick.
			ItemStack before = stack.m_41777_();
			if (slot == activeSlot) {
				dojutsu.onArmorTick(stack, player.m_9236_(), player);
			} else {
				dojutsu.onDojutsuPassiveTick(stack, player.m_9236_(), player);
			}
			// Тик мог убрать узор из слота; изменения записываем, только если узор ещё на месте.
			if (!getStack(player, slot).m_41619_() && !ItemStack.m_41728_(before, stack)) {
				ref.set(stack);
			}
		}
	}

	public static void tickActiveDojutsu(Player player) {
		tickEquippedDojutsu(player);
	}

	public static boolean absorbVisibleDojutsu(Player player) {
		// Server only. Scans the three stack lists of the player's inventory, and each stack that
		// is absorbed, or already matched in storage, has its inventory slot emptied.
		if (player == null || player.m_9236_().m_5776_()) return false;
		boolean changed = false;
		for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
			ItemStack stack = player.m_150109_().f_35974_.get(i);
			if (shouldAbsorb(stack) && absorbStack(player, stack)) {
				player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
				changed = true;
			}
		}
		for (int i = 0; i < player.m_150109_().f_35975_.size(); i++) {
			ItemStack stack = player.m_150109_().f_35975_.get(i);
			if (shouldAbsorb(stack) && absorbStack(player, stack)) {
				player.m_150109_().f_35975_.set(i, ItemStack.f_41583_);
				changed = true;
			}
		}
		for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
			ItemStack stack = player.m_150109_().f_35976_.get(i);
			if (shouldAbsorb(stack) && absorbStack(player, stack)) {
				player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
				changed = true;
			}
		}
		// One inventory change notification, one menu broadcast for server players and one dirty
		// mark cover all slots absorbed in this pass.
		if (changed) {
			player.m_150109_().m_6596_();
			if (player instanceof ServerPlayer serverPlayer) {
				serverPlayer.f_36095_.m_38946_();
			}
			markDirty(player);
		}
		return changed;
	}

	private static boolean shouldAbsorb(ItemStack stack) {
		// Does not check maximum stack size; insert rejects stacks failing isAllowedDojutsu, so
		// those stay in the inventory.
		return stack != null
				&& !stack.m_41619_()
				&& stack.m_41720_() instanceof ItemDojutsu.Base
				&& stack.m_41613_() == 1;
	}

	private static boolean canAbsorbForPlayer(Player player, ItemStack stack) {
		if (player == null || stack == null || stack.m_41619_()) return false;
		// Extra rule only for Sharingan stacks owned by someone else, and only when m_7500_ is
		// false for the player.
		if (stack.m_41720_() instanceof ItemSharingan.Base
				&& stack.m_41720_() instanceof ItemDojutsu.Base dojutsu
				&& dojutsu.getOwnerId(stack) != null
				&& !dojutsu.isOwner(stack, player)
				&& !player.m_7500_()) {
			// Both thresholds must hold. For example, f_36078_ of 12 with 250 battle XP is
			// refused, and the stack stays in the inventory.
			return player.f_36078_ >= 10 && PlayerTracker.getBattleXp(player) >= 300.0D;
		}
		return true;
	}

	private static boolean absorbStack(Player player, ItemStack stack) {
		if (!shouldAbsorb(stack) || !canAbsorbForPlayer(player, stack)) return false;
		// prepareForStorage runs here and again inside insert; the second pass keeps the owner set
		// by the first.
		ItemStack copy = prepareForStorage(player, stack);
		if (copy.m_41619_()) return false;
		int slot = insert(player, copy, true);
		return slot >= 0;
	}

	/**
	 * Handlers are instance methods annotated for the Forge event bus; all of them act only on the
	 * server.
	 */
	public static class PlayerHook {
		@SubscribeEvent(priority = EventPriority.LOWEST)
		public void onPlayerClone(PlayerEvent.Clone event) {
			// Runs at lowest priority, after other clone handlers.
			if (event.getEntity().m_9236_().m_5776_()) return;
			CompoundTag oldData = event.getOriginal().getPersistentData();
			// After death, data is carried over only when the old player had a compound and
			// keepChakra is on; otherwise the new player starts cleared. Non-death clones always
			// carry existing data.
			if (event.isWasDeath()) {
				if (oldData.m_128425_(DATA_KEY, 10)
						&& ModGameRules.keepChakra(event.getEntity().m_9236_())) {
					replaceData(event.getEntity(), oldData.m_128469_(DATA_KEY));
				} else {
					clearForNonKeptDeath(event.getEntity());
				}
			} else if (oldData.m_128425_(DATA_KEY, 10)) {
				replaceData(event.getEntity(), oldData.m_128469_(DATA_KEY));
			}
			// Sends the new player's state to its own client and to trackers immediately.
			if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
		}

		@SubscribeEvent
		public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
			// Logins, dimension changes and respawns each resend the full and visual state.
			if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
		}

		@SubscribeEvent
		public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
		}

		@SubscribeEvent
		public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
			if (event.getEntity() instanceof ServerPlayer sp) syncToClient(sp);
		}

		@SubscribeEvent
		public void onStartTracking(PlayerEvent.StartTracking event) {
			// A new viewer gets the tracked player's visual state directly, since broadcast
			// packets sent earlier did not reach it.
			if (event.getTarget() instanceof ServerPlayer target && event.getEntity() instanceof ServerPlayer viewer) {
				syncVisualTo(target, viewer);
			}
		}

		@SubscribeEvent
		public void onPlayerTick(TickEvent.PlayerTickEvent event) {
			// Runs only at the end phase for server players. Claiming comes before absorbing, so
			// stacks absorbed this tick already have an owner from prepareForStorage.
			if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer sp)) return;
			boolean claimedUnowned = claimUnownedStoredDojutsu(sp);
			absorbVisibleDojutsu(sp);
			// Claiming writes through setStack, which already normalizes and marks dirty; this
			// repeats both on the final data.
			if (claimedUnowned) {
				normalize(sp, getData(sp));
				markDirty(sp);
			}
			// Ticks run before the dirty check, so changes made by tick callbacks are synced in
			// the same tick.
			tickEquippedDojutsu(sp);
			// Раз в секунду обновляем доступ к Coffin Seal.
			if (sp.f_19797_ % 20 == 7) {
				EntityTenTails.refreshCoffinSealJutsuAccess(sp);
			}
			// The sync comes last, so every change from this handler goes out in one packet set.
			if (sp.getPersistentData().m_128471_(DIRTY_SYNC_KEY)) {
				syncToClient(sp);
			}
		}

		@SubscribeEvent(priority = EventPriority.LOW)
		public void onPlayerDeath(LivingDeathEvent event) {
			// Runs at low priority and only on the server. Without keepChakra every death drops
			// the selected stacks and discards the rest.
			if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().m_5776_()) return;
			boolean keepChakra = ModGameRules.keepChakra(player.m_9236_());
			// При keepChakra узоры теряются только при убийстве другим игроком.
			if (!victimWasKilledByPlayer(player, event) && keepChakra) return;
			List<ItemStack> dropped = extractSelectedForDeath(player, keepChakra);
			// Nothing was selected: without keepChakra the store is cleared, which also resets
			// suppression to false.
			if (dropped.isEmpty()) {
				// Выбранных узоров нет: без keepChakra инвентарь очищается целиком.
				if (!keepChakra) clearForNonKeptDeath(player);
				return;
			}
			for (ItemStack stack : dropped) {
				// Each dropped stack spawns as a copy at the player's position, raised on the
				// vertical axis, with m_32010_ given 40.
				ItemEntity itemEntity = new ItemEntity(player.m_9236_(), player.m_20185_(), player.m_20186_() + player.m_20192_(), player.m_20189_(), stack.m_41777_());
				itemEntity.m_32010_(40);
				// Horizontal speed is 0 to 0.5 in a random direction with 0.2 upward; for example,
				// a draw of 0.4 gives speed 0.2.
				float speed = player.m_217043_().m_188501_() * 0.5F;
				float angle = player.m_217043_().m_188501_() * ((float) Math.PI * 2F);
				itemEntity.m_20334_(-Mth.m_14031_(angle) * speed, 0.2F, Mth.m_14089_(angle) * speed);
				player.m_9236_().m_7967_(itemEntity);
			}
			// Tells the player their selected stacks were dropped, then resyncs immediately.
			player.m_5661_(Component.m_237115_("chattext.quavivel.dojutsu_slot.dropped_on_death"), true);
			syncToClient(player);
		}

		private static boolean victimWasKilledByPlayer(ServerPlayer victim, LivingDeathEvent event) {
			// Either the causing entity or the direct entity of the damage source counts. UUIDs
			// are compared so that self-inflicted deaths are not treated as player kills.
			if (victim == null || event == null || event.getSource() == null) return false;
			if (event.getSource().m_7639_() instanceof ServerPlayer attacker
					&& !attacker.m_20148_().equals(victim.m_20148_())) return true;
			return event.getSource().m_7640_() instanceof ServerPlayer direct
					&& !direct.m_20148_().equals(victim.m_20148_());
		}
	}
}
