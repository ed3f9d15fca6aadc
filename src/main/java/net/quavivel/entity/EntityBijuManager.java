package net.quavivel.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.quavivel.gui.GuiNinjaScroll;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemBijuCloak;
import net.quavivel.item.ItemJutsu;

/**
 * Keeps one tailed beast's fate: the live beast while it roams, the jinchuriki it is sealed in,
 * the jinchuriki's cloak level and cloak experience. Every beast class holds one manager; the
 * static helpers find a player's manager among all of them.
 */
public abstract class EntityBijuManager<T extends EntityTailedBeast.Base> {
	/**
	 * Shared by every beast class and filled as each manager is constructed.
	 */
	private static final List<EntityBijuManager<?>> MANAGERS = new ArrayList<>();
	private final Class<T> entityClass;
	private final int tails;
	@Nullable
	private T entity;
	@Nullable
	private UUID entityUuid;
	@Nullable
	private UUID vesselUuid;
	@Nullable
	private String vesselName;
	private boolean sealed;
	private int cloakLevel;
	private int unlockedCloakLevel;
	private final int[] cloakXPs = new int[3];
	@Nullable
	private BlockPos lastPosition;
	private String lastDimension = "minecraft:overworld";

	protected EntityBijuManager(Class<T> entityClass, int tails) {
		this.entityClass = entityClass;
		this.tails = tails;
		if (tails > 0) {
			// Only managers with tails are listed, so a zero-tail manager is never found by the
			// static helpers.
			MANAGERS.add(this);
		}
	}

	/**
	 * Every beast's manager: loads each beast class once, so each has put its manager in the list,
	 * and touches each beast's saved data so its state has been read before it is asked.
	 */
	private static List<EntityBijuManager<?>> all() {
		// There are ten beast classes. While fewer than ten managers are listed, each class is
		// touched so that it registers.
		if (MANAGERS.size() < 10) {
			EntityOneTail.getBijuManager();
			EntityTwoTails.getBijuManager();
			EntityThreeTails.getBijuManager();
			EntityFourTails.getBijuManager();
			EntityFiveTails.getBijuManager();
			EntitySixTails.getBijuManager();
			EntitySevenTails.getBijuManager();
			EntityEightTails.getBijuManager();
			EntityNineTails.getBijuManager();
			EntityTenTails.getBijuManager();
		}
		// Only while a server is running; every lookup then marks all managers dirty.
		if (overworld() != null) {
			for (EntityBijuManager<?> manager : MANAGERS) {
				manager.markDirty();
			}
		}
		return MANAGERS;
	}

	@Nullable
	public static ServerLevel overworld() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server != null ? server.m_129783_() : null;
	}

	@Nullable
	public static EntityBijuManager<?> getManagerByTails(int tails) {
		for (EntityBijuManager<?> manager : all()) {
			if (manager.tails == tails) {
				return manager;
			}
		}
		return null;
	}

	@Nullable
	public static EntityBijuManager<?> getBijuManagerFrom(@Nullable Player player) {
		if (player == null) {
			return null;
		}
		for (EntityBijuManager<?> manager : all()) {
			if (player.m_20148_().equals(manager.vesselUuid)) {
				return manager;
			}
		}
		return null;
	}

	public static boolean isJinchuriki(@Nullable Player player) {
		return getBijuManagerFrom(player) != null;
	}

	public static boolean isJinchurikiOf(@Nullable Player player, Class<? extends EntityTailedBeast.Base> bijuClass) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		return manager != null && manager.entityClass == bijuClass;
	}

	/** The number of tails of the player's beast, 0 for no jinchuriki. */
	public static int getTails(@Nullable Player player) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		return manager != null ? manager.tails : 0;
	}

	public static int cloakLevel(@Nullable Player player) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		return manager != null ? manager.cloakLevel : 0;
	}

	public static int getCloakLevel(@Nullable Player player) {
		return cloakLevel(player);
	}

	public static int getTotalCloakXp(@Nullable Player player) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		int total = 0;
		if (manager != null) {
			for (int xp : manager.cloakXPs) {
				total += xp;
			}
		}
		return total;
	}

	/**
	 * Steps the jinchuriki's cloak: off goes to level 1, each further press to the next level
	 * unlocked, and past the highest back to off. The cloak set is put on or taken off with it.
	 */
	public static void toggleBijuCloak(Player player) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		if (manager == null) {
			return;
		}
		int next = manager.cloakLevel + 1;
		// With level 2 unlocked, presses go 0, 1, 2, 0. With nothing unlocked they go 0, 1, 0, and
		// the first press unlocks level 1.
		manager.setCloakLevel(next > Math.max(1, manager.unlockedCloakLevel) ? 0 : next);
	}

	/** Seals the beast with the given tails into the player, if it is free. */
	public static boolean setVesselByTails(Player player, int tails) {
		EntityBijuManager<?> manager = getManagerByTails(tails);
		// Fails when the beast is already sealed or held, or when the player already holds a
		// beast.
		if (manager == null || manager.isSealed() || manager.vesselUuid != null || isJinchuriki(player)) {
			return false;
		}
		manager.setVesselEntity(player, true);
		return true;
	}

	public static String getNameOfJinchurikisBiju(Player player) {
		EntityBijuManager<?> manager = getBijuManagerFrom(player);
		// The key is built from the enclosing class, so entityClass must be nested:
		// "EntityNineTails" gives "entity.quavivel.ninetails".
		return manager != null ? "entity.quavivel." + manager.entityClass.getEnclosingClass().getSimpleName().replace("Entity", "").toLowerCase() : "";
	}

	/** Gives the player the jutsu item if missing and makes sure the jutsu is enabled on it. */
	public static void giveJutsuAffinityWithJutsuIfMissing(Player player, Item item, ItemJutsu.JutsuEnum jutsu) {
		// Only server players and jutsu items; for anything else nothing is given or enabled.
		if (!(player instanceof ServerPlayer serverPlayer) || !(item instanceof ItemJutsu.Base jutsuItem)) {
			return;
		}
		boolean hasItem = false;
		for (ItemStack stack : player.m_150109_().f_35974_) {
			// Scans the whole main inventory. The jutsu is enabled whether or not the item was
			// already there.
			hasItem |= stack.m_41720_() == item;
		}
		if (!hasItem) {
			player.m_150109_().m_36054_(new ItemStack(item));
		}
		GuiNinjaScroll.enableJutsu(serverPlayer, jutsuItem, jutsu, true);
	}

	/** Gives the player the element item if it has none; true when it was given. */
	public static boolean giveJutsuAffinityIfMissing(Player player, Item item) {
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_41720_() == item) {
				return false;
			}
		}
		return player.m_150109_().m_36054_(new ItemStack(item));
	}

	/** The free, unsealed beast whose last known place is nearest the player. */
	@Nullable
	public static EntityBijuManager<?> getClosestBiju(Player player) {
		EntityBijuManager<?> closest = null;
		double best = Double.MAX_VALUE;
		for (EntityBijuManager<?> manager : all()) {
			BlockPos pos = manager.getMapTargetPosition();
			// Beasts that are sealed, held, or were never seen are left out.
			if (manager.vesselUuid != null || manager.sealed || pos == null) {
				continue;
			}
			double d = player.m_20183_().m_123331_(pos);
			if (d < best) {
				best = d;
				closest = manager;
			}
		}
		return closest;
	}

	public int getTails() {
		return this.tails;
	}

	public Class<T> getEntityClass() {
		return this.entityClass;
	}

	public boolean isSealed() {
		return this.sealed;
	}

	@Nullable
	public UUID getVesselUuid() {
		return this.vesselUuid;
	}

	public boolean hasJinchuriki() {
		return this.vesselUuid != null;
	}

	@Nullable
	public Player getJinchurikiPlayer() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		return server != null && this.vesselUuid != null ? server.m_6846_().m_11259_(this.vesselUuid) : null;
	}

	/**
	 * Makes the entity the jinchuriki (a null entity frees the beast). With discard, a live beast
	 * in the world is removed because it now lives in its vessel.
	 */
	public void setVesselEntity(@Nullable Entity vessel, boolean discard) {
		if (vessel != null) {
			this.vesselUuid = vessel.m_20148_();
			this.vesselName = vessel.m_7755_().getString();
			this.sealed = true;
			// The live beast is removed only when discard is asked.
			if (discard && this.entity != null) {
				this.entity.m_146870_();
				this.entity = null;
			}
		} else {
			// Looked up before vesselUuid is cleared, since the lookup goes by that id; without it
			// the freed player would keep the cloak.
			Player jinchuriki = this.getJinchurikiPlayer();
			this.vesselUuid = null;
			this.vesselName = null;
			this.sealed = false;
			// The unlocked level and cloak xp are kept.
			this.cloakLevel = 0;
			this.wearCloak(jinchuriki);
		}
		this.markDirty();
	}

	@Nullable
	public T getEntity() {
		return this.entity;
	}

	/** The beast has entered the world: by default it becomes this manager's live beast. */
	public void onAddedToWorld(T entity, boolean fullLoad) {
		this.setEntity(entity);
	}

	/** Hands a beast of this manager's class to onAddedToWorld. */
	void entityAdded(EntityTailedBeast.Base entity, boolean fullLoad) {
		if (this.entityClass.isInstance(entity)) {
			this.onAddedToWorld(this.entityClass.cast(entity), fullLoad);
		}
	}

	/** Records the live beast, or forgets it (null) when it leaves the world. */
	@SuppressWarnings("unchecked")
	public void setEntity(@Nullable EntityTailedBeast.Base entity) {
		// A beast of another class is ignored, and nothing is marked dirty.
		if (entity != null && !this.entityClass.isInstance(entity)) {
			return;
		}
		this.entity = (T) entity;
		// Clearing with null keeps the uuid and the last place, so the map can still point at the
		// beast.
		if (entity != null) {
			this.entityUuid = entity.m_20148_();
			this.lastPosition = entity.m_20183_();
			this.lastDimension = entity.m_9236_().m_46472_().m_135782_().toString();
		}
		this.markDirty();
	}

	/** The live beast if it is loaded in that level. */
	@Nullable
	public T getEntityInWorld(Level level) {
		// The cached beast counts only if it is alive and in this very level; otherwise it is
		// found again by uuid and cached.
		if (this.entity != null && this.entity.m_6084_() && this.entity.m_9236_() == level) {
			return this.entity;
		}
		if (this.entityUuid != null && level instanceof ServerLevel serverLevel) {
			Entity found = serverLevel.m_8791_(this.entityUuid);
			if (this.entityClass.isInstance(found)) {
				this.entity = this.entityClass.cast(found);
				return this.entity;
			}
		}
		return null;
	}

	/** The live beast in any loaded level of the server. */
	@Nullable
	public T findLoadedEntity(@Nullable MinecraftServer server) {
		if (server == null) {
			return null;
		}
		for (ServerLevel level : server.m_129785_()) {
			T found = this.getEntityInWorld(level);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Nullable
	public BlockPos getMapTargetPosition() {
		// Refreshed from the live beast, so saves and the map use where it is now.
		if (this.entity != null && this.entity.m_6084_()) {
			this.lastPosition = this.entity.m_20183_();
		}
		return this.lastPosition;
	}

	public String getMapTargetDimensionName() {
		return this.lastDimension;
	}

	public int getCloakLevel() {
		return this.cloakLevel;
	}

	public void setCloakLevel(int level) {
		// Clamped to 0 to 3; the unlocked level only ever rises.
		this.cloakLevel = Math.max(0, Math.min(3, level));
		this.unlockedCloakLevel = Math.max(this.unlockedCloakLevel, this.cloakLevel);
		this.wearCloak(this.getJinchurikiPlayer());
		this.markDirty();
	}

	/**
	 * Dresses the jinchuriki in the cloak set (head, body, legs) at the current level, or takes
	 * the set off at level 0; armour the set replaces goes back into the inventory.
	 */
	private void wearCloak(@Nullable Player player) {
		if (player == null)
			return;
		EquipmentSlot[] slots = { EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS };
		Item[] set = { ModItems.BIJU_CLOAK_HELMET.get(), ModItems.BIJU_CLOAK_BODY.get(), ModItems.BIJU_CLOAK_LEGS.get() };
		for (int i = 0; i < slots.length; i++) {
			ItemStack worn = player.m_6844_(slots[i]);
			// At level 0 only cloak pieces are taken off; other armour stays where it is.
			if (this.cloakLevel == 0) {
				if (worn.m_41720_() instanceof ItemBijuCloak)
					player.m_8061_(slots[i], ItemStack.f_41583_);
				continue;
			}
			// Armour the cloak replaces goes to the inventory first; an old cloak piece is simply
			// overwritten.
			if (!(worn.m_41720_() instanceof ItemBijuCloak))
				player.m_150109_().m_150079_(worn);
			ItemStack cloak = new ItemStack(set[i]);
			cloak.m_41784_().m_128405_(ItemBijuCloak.TAILS_KEY, this.tails);
			cloak.m_41784_().m_128405_(ItemBijuCloak.LEVEL_KEY, this.cloakLevel);
			// cloakLevel is at least 1 here, so the index stays within 0 to 2.
			cloak.m_41784_().m_128405_(ItemBijuCloak.XP_KEY, this.cloakXPs[this.cloakLevel - 1]);
			player.m_8061_(slots[i], cloak);
		}
	}

	/** Unlocks and enters the next cloak level; returns the new level. */
	public int increaseCloakLevel() {
		// At level 3 this stays at 3.
		this.setCloakLevel(this.cloakLevel + 1);
		return this.cloakLevel;
	}

	public int[] getCloakXPs() {
		return this.cloakXPs;
	}

	public void addCloakXp(int level, int xp) {
		// Levels outside 1 to 3 are ignored.
		if (level >= 1 && level <= 3) {
			this.cloakXPs[level - 1] += xp;
			this.markDirty();
		}
	}

	/** The jinchuriki leaves (logs out, dies, changes form): the cloak goes off. */
	public void deactivateCloakForUnload(Player player) {
		if (player.m_20148_().equals(this.vesselUuid) && this.cloakLevel > 0) {
			this.cloakLevel = 0;
			this.wearCloak(player);
			this.markDirty();
		}
	}

	/** Tells the saved data that something changed. */
	public abstract void markDirty();

	/** Forgets everything, as before the first world load. */
	public void reset() {
		this.entity = null;
		this.entityUuid = null;
		this.vesselUuid = null;
		this.vesselName = null;
		this.sealed = false;
		this.cloakLevel = 0;
		this.unlockedCloakLevel = 0;
		java.util.Arrays.fill(this.cloakXPs, 0);
		this.lastPosition = null;
	}

	public void load(CompoundTag tag) {
		this.vesselUuid = tag.m_128403_("vessel") ? tag.m_128342_("vessel") : null;
		this.vesselName = tag.m_128441_("vesselName") ? tag.m_128461_("vesselName") : null;
		this.entityUuid = tag.m_128403_("entity") ? tag.m_128342_("entity") : null;
		this.sealed = tag.m_128471_("sealed");
		this.cloakLevel = tag.m_128451_("cloakLevel");
		this.unlockedCloakLevel = tag.m_128451_("unlockedCloakLevel");
		int[] xps = tag.m_128465_("cloakXPs");
		// Copies at most three entries; a shorter array leaves the rest as they were.
		System.arraycopy(xps, 0, this.cloakXPs, 0, Math.min(xps.length, 3));
		// Position and dimension are read only when a position was saved.
		if (tag.m_128441_("posX")) {
			this.lastPosition = new BlockPos(tag.m_128451_("posX"), tag.m_128451_("posY"), tag.m_128451_("posZ"));
			this.lastDimension = tag.m_128461_("dimension");
		}
	}

	public void save(CompoundTag tag) {
		if (this.vesselUuid != null) {
			tag.m_128362_("vessel", this.vesselUuid);
		}
		if (this.vesselName != null) {
			tag.m_128359_("vesselName", this.vesselName);
		}
		if (this.entityUuid != null) {
			tag.m_128362_("entity", this.entityUuid);
		}
		tag.m_128379_("sealed", this.sealed);
		tag.m_128405_("cloakLevel", this.cloakLevel);
		tag.m_128405_("unlockedCloakLevel", this.unlockedCloakLevel);
		tag.m_128385_("cloakXPs", this.cloakXPs);
		// Goes through getMapTargetPosition, so a live beast's current place is what gets saved.
		BlockPos pos = this.getMapTargetPosition();
		if (pos != null) {
			tag.m_128405_("posX", pos.m_123341_());
			tag.m_128405_("posY", pos.m_123342_());
			tag.m_128405_("posZ", pos.m_123343_());
			tag.m_128359_("dimension", this.lastDimension);
		}
	}
}
