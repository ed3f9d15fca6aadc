package net.quavivel.item;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.tutorial.NydoTutorialSystem;

/**
 * The jutsu system shared by every element item: the jutsu list of an item, the jutsu selected on
 * a stack, its xp, cooldown and learned state (all kept on the stack's tag), the charge-up power
 * and its chakra cost, the hand-sign cast that precedes a jutsu, and the ninjutsu damage sources.
 */
public class ItemJutsu {
	/**
	 * damage() looks these keys up in the level's damage-type registry on every call.
	 */
	public static final ResourceKey<DamageType> NINJUTSU_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
			new ResourceLocation("quavivel", "ninjutsu"));
	public static final ResourceKey<DamageType> SENJUTSU_DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
			new ResourceLocation("quavivel", "senjutsu"));

	// Keys of the hand-sign cast kept in the caster's persistent data while it lasts.
	private static final String CAST_KEY = "quavivel:handSignCast";
	private static final String CAST_START = "start";
	private static final String CAST_COUNT = "movements";
	private static final String CAST_INTERVAL = "interval";
	private static final String CAST_SOURCE = "source";
	/**
	 * The session id ties the tag to its JutsuCastSessionManager entry, and a virtual cast is
	 * valid only while that entry is registered.
	 */
	private static final String CAST_SESSION = "session";
	private static final String CAST_VIRTUAL = "virtual";

	private ItemJutsu() {
	}

	/**
	 * Ninjutsu damage: the jutsu (or its caster) is the direct source and the caster the causing
	 * entity, so kill credit and retaliation go to the caster; without a caster given, the source
	 * itself is the attacker.
	 */
	public static DamageSource causeJutsuDamage(Entity source, @Nullable Entity indirectEntityIn) {
		return damage(NINJUTSU_DAMAGE, source, indirectEntityIn);
	}

	public static DamageSource causeSenjutsuDamage(Entity source, @Nullable Entity indirectEntityIn) {
		return damage(SENJUTSU_DAMAGE, source, indirectEntityIn);
	}

	private static DamageSource damage(ResourceKey<DamageType> type, Entity source, @Nullable Entity indirectEntityIn) {
		return new DamageSource(source.m_9236_().m_9598_().m_175515_(Registries.f_268580_).m_246971_(type), source,
				indirectEntityIn != null ? indirectEntityIn : source);
	}

	public static boolean isDamageSourceNinjutsu(@Nullable DamageSource source) {
		return source != null && source.m_276093_(NINJUTSU_DAMAGE);
	}

	public static boolean isDamageSourceSenjutsu(@Nullable DamageSource source) {
		return source != null && source.m_276093_(SENJUTSU_DAMAGE);
	}

	/**
	 * Whether a jutsu may hit or hold this entity: it has to be alive, and players who can't be
	 * hurt (creative) and spectators are left alone. Callers exclude the caster and allies.
	 */
	public static boolean canTarget(@Nullable Entity entity) {
		if (entity == null || !entity.m_6084_() || entity.m_5833_())
			return false;
		return !(entity instanceof Player player) || !player.m_150110_().f_35934_;
	}

	public static boolean canAffordChakraForJutsu(LivingEntity entity, double chakraUsage) {
		// A player with this ability flag always passes. Everyone else needs at least chakraUsage,
		// and an equal amount is enough.
		if (entity instanceof Player player && player.m_150110_().f_35937_)
			return true;
		return Chakra.pathway(entity).getAmount() >= chakraUsage;
	}

	@Nullable
	public static JutsuEnum getCurrentJutsu(@Nullable ItemStack stack) {
		if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof Base base))
			return null;
		return base.getCurrentJutsu(stack);
	}

	/**
	 * Fire-breathing katon jutsus hold the breath pose after the signs; the flame-blade one does
	 * not.
	 */
	public static boolean usesKatonBreathPose(@Nullable JutsuEnum jutsu) {
		return jutsu != null && jutsu.getType() == JutsuEnum.Type.KATON && jutsu != ItemKaton.FLAMESLICE;
	}

	/**
	 * A round of combat training gives one xp to the selected jutsu of every jutsu item the player
	 * carries and owns, until that jutsu is mastered.
	 */
	public static void logBattleXP(ServerPlayer player) {
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_41720_() instanceof Base base && base.isOwner(stack, player)) {
				JutsuEnum jutsu = base.getCurrentJutsu(stack);
				// Unlearned jutsus gain nothing, and xp stops at the requirement. Unlike
				// addCurrentJutsuUseXp, reaching mastery here fires no tutorial event.
				if (base.isJutsuEnabled(stack, jutsu)
						&& base.getJutsuXp(stack, jutsu) < base.getRequiredXp(stack, jutsu))
					base.addJutsuXp(stack, jutsu, 1);
			}
		}
	}

	/**
	 * The living entities a jutsu thrown ahead reaches: within range of the caster's eyes and
	 * inside the cone whose half-angle has the given cosine; the caster and untargetable ones are
	 * left out.
	 */
	static List<LivingEntity> targetsInCone(LivingEntity caster, double range, double minCos) {
		Vec3 eyes = caster.m_146892_();
		Vec3 look = caster.m_20154_();
		// The box prefilter extends range in every direction. The exact test measures from the
		// eyes to the target's mid-height point.
		return caster.m_9236_().m_6443_(LivingEntity.class, caster.m_20191_().m_82400_(range), e -> {
			if (e == caster || !canTarget(e))
				return false;
			Vec3 to = e.m_20182_().m_82520_(0.0D, e.m_20206_() * 0.5D, 0.0D).m_82546_(eyes);
			// A minCos of 0.5 allows 60 degrees off the look direction, and 0.97 allows about 14
			// degrees.
			return to.m_82553_() <= range && look.m_82526_(to.m_82541_()) >= minCos;
		});
	}

	/**
	 * The target the caster looks at: the nearest one in a narrow cone.
	 */
	@Nullable
	static LivingEntity lookedAtTarget(LivingEntity caster, double range) {
		LivingEntity best = null;
		// Of the targets in the narrow cone, the one closest by squared distance to the caster
		// wins, and ties keep the first found.
		for (LivingEntity e : targetsInCone(caster, range, 0.97D)) {
			if (best == null || e.m_20280_(caster) < best.m_20280_(caster))
				best = e;
		}
		return best;
	}

	// ---- hand-sign casts ----

	/**
	 * The signs the current jutsu of the stack needs before it can be released, or NONE.
	 */
	public static HandSignPlan getHandSignPlan(@Nullable ItemStack stack, @Nullable LivingEntity entity) {
		if (stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof Base base))
			return HandSignPlan.NONE;
		return base.getHandSignPlan(stack, entity);
	}

	/**
	 * The plan of the cast under way when one is stored on the entity, else the stack's plan.
	 */
	public static HandSignPlan getActiveHandSignPlan(@Nullable ItemStack stack, @Nullable LivingEntity entity) {
		if (entity != null && hasStoredHandSignCast(entity)) {
			CompoundTag cast = entity.getPersistentData().m_128469_(CAST_KEY);
			// The plan is rebuilt from the stored values, so xp gained during the cast does not
			// retime it.
			return HandSignPlan.synced(cast.m_128451_(CAST_COUNT), cast.m_128451_(CAST_INTERVAL));
		}
		return getHandSignPlan(stack, entity);
	}

	public static int getHandSignElapsedTicks(LivingEntity entity) {
		if (hasStoredHandSignCast(entity)) {
			long start = entity.getPersistentData().m_128469_(CAST_KEY).m_128454_(CAST_START);
			// The value is clamped to the range 0 to Integer.MAX_VALUE, so a start later than the
			// current game time gives 0.
			return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, entity.m_9236_().m_46467_() - start));
		}
		// Without a stored cast, this falls back to the entity's own use counter, floored at 0.
		return Math.max(0, entity.m_21252_());
	}

	public static boolean hasStoredHandSignCast(@Nullable LivingEntity entity) {
		return entity != null && entity.getPersistentData().m_128441_(CAST_KEY);
	}

	public static boolean isVirtualHandSignCast(@Nullable LivingEntity entity) {
		return hasStoredHandSignCast(entity) && entity.getPersistentData().m_128469_(CAST_KEY).m_128471_(CAST_VIRTUAL);
	}

	@Nullable
	public static HandSignCastSource getStoredHandSignCastSource(@Nullable LivingEntity entity) {
		if (!hasStoredHandSignCast(entity))
			return null;
		// A missing or unknown name reads as PHYSICAL.
		return HandSignCastSource.byName(entity.getPersistentData().m_128469_(CAST_KEY).m_128461_(CAST_SOURCE));
	}

	/**
	 * A stored cast stays valid while its caster is alive and, for a physical cast, still uses a
	 * jutsu item; a virtual cast (no item in use) lasts while its session is registered.
	 */
	public static boolean isStoredHandSignCastValid(@Nullable LivingEntity entity) {
		if (!hasStoredHandSignCast(entity) || !entity.m_6084_())
			return false;
		CompoundTag cast = entity.getPersistentData().m_128469_(CAST_KEY);
		if (cast.m_128471_(CAST_VIRTUAL))
			return JutsuCastSessionManager.isRegistered(entity, cast.m_128454_(CAST_SESSION));
		return entity.m_6117_() && entity.m_21211_().m_41720_() instanceof Base;
	}

	/**
	 * Starts a cast that no held item drives (a copied jutsu, a jutsu-pack key): the signs of the
	 * template's current jutsu run from now until endHandSignCast.
	 */
	public static void beginVirtualHandSignCast(LivingEntity entity, ItemStack template, HandSignCastSource source) {
		beginHandSignCast(entity, template, source, true);
	}

	static void beginHandSignCast(LivingEntity entity, ItemStack stack, HandSignCastSource source, boolean virtual) {
		// Casts are recorded only on the server side, and nothing happens for a null entity.
		if (entity == null || entity.m_9236_().m_5776_())
			return;
		// Any earlier cast is ended first, so its session is unregistered before the tag is
		// replaced.
		endHandSignCast(entity);
		HandSignPlan plan = getHandSignPlan(stack, entity);
		// Each cast gets a fresh id, so validity checks match only this cast's session.
		long sessionId = JutsuCastSessionManager.nextSessionId();
		CompoundTag cast = new CompoundTag();
		cast.m_128356_(CAST_START, entity.m_9236_().m_46467_());
		// Count and interval are frozen at the start of the cast, and getActiveHandSignPlan reads
		// these rather than the stack's current plan.
		cast.m_128405_(CAST_COUNT, plan.getMovementCount());
		cast.m_128405_(CAST_INTERVAL, plan.getMovementIntervalTicks());
		cast.m_128359_(CAST_SOURCE, source.name());
		cast.m_128356_(CAST_SESSION, sessionId);
		cast.m_128379_(CAST_VIRTUAL, virtual);
		entity.getPersistentData().m_128365_(CAST_KEY, cast);
		JutsuCastSessionManager.register(entity, sessionId, source, stack);
	}

	public static void endHandSignCast(@Nullable LivingEntity entity) {
		if (!hasStoredHandSignCast(entity))
			return;
		// The session id is read before the tag is removed, because it is stored inside that tag.
		long sessionId = entity.getPersistentData().m_128469_(CAST_KEY).m_128454_(CAST_SESSION);
		entity.getPersistentData().m_128473_(CAST_KEY);
		JutsuCastSessionManager.unregister(entity, sessionId);
	}

	/**
	 * How a jutsu is cast: with no signs, or with a sign sequence whose length follows the jutsu's
	 * rank.
	 */
	public enum HandSignMode {
		NONE, SEQUENCE
	}

	/**
	 * What drives a hand-sign cast: a held jutsu item, a jutsu-pack key, or a Sharingan copy.
	 */
	public enum HandSignCastSource {
		PHYSICAL, JUTSU_PACK, SHARINGAN_COPY;

		/** True for the sources that drive a cast with no held jutsu item in use. */
		public boolean isVirtual() {
			return this != PHYSICAL;
		}

		static HandSignCastSource byName(String name) {
			for (HandSignCastSource source : values()) {
				if (source.name().equals(name))
					return source;
			}
			return PHYSICAL;
		}
	}

	/**
	 * A hand-sign sequence of movementCount movements, movementIntervalTicks each, counted from the
	 * first tick of use: movement k runs over ticks (k - 1) * interval + 1 .. k * interval. The
	 * first movement is the opening pose; the jutsu can be released once the last one is done, and
	 * the hold pose lasts HOLD_TICKS after it.
	 */
	public static final class HandSignPlan {
		public static final int DEFAULT_INTERVAL_TICKS = 5;
		public static final int HOLD_TICKS = 20;
		/**
		 * NONE has zero movements, so its sequence is complete at any elapsed tick and its
		 * animation never runs.
		 */
		public static final HandSignPlan NONE = new HandSignPlan(0, DEFAULT_INTERVAL_TICKS);

		private final int movementCount;
		private final int movementIntervalTicks;

		private HandSignPlan(int movementCount, int movementIntervalTicks) {
			// Counts below 0 become 0 and intervals below 1 become 1, so getAnimationSpeed never
			// divides by zero.
			this.movementCount = Math.max(0, movementCount);
			this.movementIntervalTicks = Math.max(1, movementIntervalTicks);
		}

		public static HandSignPlan synced(int movementCount, int movementIntervalTicks) {
			// Every count of 0 or less maps to the shared NONE instance.
			return movementCount <= 0 ? NONE : new HandSignPlan(movementCount, movementIntervalTicks);
		}

		public boolean isEnabled() {
			return this.movementCount > 0;
		}

		public int getMovementCount() {
			return this.movementCount;
		}

		public int getMovementIntervalTicks() {
			return this.movementIntervalTicks;
		}

		/**
		 * The tick the second movement starts, ending the opening pose.
		 */
		public int getStartTicks() {
			// For example, interval 5 gives tick 6.
			return this.isEnabled() ? this.movementIntervalTicks + 1 : 0;
		}

		public int getSequenceTicks() {
			// For example, rank B has 4 signs at interval 5. It completes at tick 20 and animates
			// through tick 39.
			return this.movementCount * this.movementIntervalTicks;
		}

		public boolean isSequenceComplete(int elapsedTicks) {
			return elapsedTicks >= this.getSequenceTicks();
		}

		public boolean isAnimationActive(int elapsedTicks) {
			return this.isEnabled() && elapsedTicks >= 0 && elapsedTicks < this.getSequenceTicks() + HOLD_TICKS;
		}

		/**
		 * The sign animation is authored for DEFAULT_INTERVAL_TICKS per sign; faster signs play it
		 * faster.
		 */
		public float getAnimationSpeed() {
			// An interval of 10 plays at half speed, and an interval of 4 plays at 1.25.
			return (float) DEFAULT_INTERVAL_TICKS / this.movementIntervalTicks;
		}
	}

	// ---- jutsu types ----

	/**
	 * An entity a jutsu creates; its type tells which element item it belongs to.
	 */
	public interface IJutsu {
		JutsuEnum.Type getJutsuType();
	}

	/**
	 * What a jutsu does when cast with a given power, and how it charges: power starts at
	 * getBasePower and rises by one every getPowerupDelay ticks of use, up to getMaxPower.
	 */
	public interface IJutsuCallback {
		boolean createJutsu(ItemStack stack, LivingEntity entity, float power);

		/**
		 * With the defaults of base 1, delay 0 and max 1, a jutsu never charges and is always cast
		 * at power 1.
		 */
		default float getBasePower() {
			return 1.0f;
		}

		default float getPowerupDelay() {
			return 0.0f;
		}

		default float getMaxPower() {
			return 1.0f;
		}

		default boolean isActivated(LivingEntity entity) {
			return false;
		}

		/**
		 * Whether the jutsu kept on this stack is out (a jutsu that keeps one stores its power
		 * there).
		 */
		default boolean isActivated(ItemStack stack) {
			return this.getPower(stack) > 0.0f;
		}

		default void deactivate(LivingEntity entity) {
		}

		/**
		 * The power of the jutsu kept on this stack; 0 for jutsus that keep nothing there.
		 */
		default float getPower(ItemStack stack) {
			return 0.0f;
		}

		default void onUsingTick(ItemStack stack, LivingEntity entity, float power) {
		}

		/**
		 * True for jutsus that draw their chakra themselves while they last; executeJutsu then
		 * charges nothing up front.
		 */
		default boolean handlesChakraConsumption() {
			return false;
		}

		default HandSignMode getHandSignMode(ItemStack stack, @Nullable LivingEntity entity) {
			return HandSignMode.SEQUENCE;
		}

		default Component getChargeText(float power) {
			// The power is formatted to one decimal place in the default locale.
			return Component.m_237110_("chattext.quavivel.jutsu.power", String.format("%.1f", power))
					.m_130940_(ChatFormatting.AQUA);
		}

		/** The entity a running jutsu keeps in the world and its stack; null when none runs. */
		@Nullable
		default JutsuData getData(LivingEntity entity) {
			return null;
		}

		class JutsuData {
			public final Entity entity;
			public final ItemStack stack;

			public JutsuData(Entity entity, ItemStack stack) {
				this.entity = entity;
				this.stack = stack;
			}
		}
	}

	public static class JutsuEnum {
		public final int index;
		public final String unlocalizedName;
		public final char rank;
		public final int requiredXP;
		public final double chakraUsage;
		public final IJutsuCallback jutsu;
		/**
		 * This field is not final. The Base constructor that lists the jutsu sets it, so it is
		 * null until then, and the last item to list the jutsu wins.
		 */
		private Type type;

		public JutsuEnum(int index, String name, char rank, int requiredXP, double chakraUsage, IJutsuCallback jutsu) {
			this.index = index;
			this.unlocalizedName = name;
			this.rank = rank;
			this.requiredXP = requiredXP;
			this.chakraUsage = chakraUsage;
			this.jutsu = jutsu;
		}

		/**
		 * The xp needed to master the jutsu follows its rank when not given.
		 */
		public JutsuEnum(int index, String name, char rank, double chakraUsage, IJutsuCallback jutsu) {
			this(index, name, rank, defaultRequiredXp(rank), chakraUsage, jutsu);
		}

		private static int defaultRequiredXp(char rank) {
			// Unknown rank letters get the D values, here and in getHandSignCount.
			switch (rank) {
			case 'S':
				return 400;
			case 'A':
				return 250;
			case 'B':
				return 200;
			case 'C':
				return 150;
			default:
				return 100;
			}
		}

		/**
		 * The rank sets how many signs the jutsu takes: two for D up to six for S.
		 */
		public int getHandSignCount() {
			switch (this.rank) {
			case 'S':
				return 6;
			case 'A':
				return 5;
			case 'B':
				return 4;
			case 'C':
				return 3;
			default:
				return 2;
			}
		}

		public String getTranslationKey() {
			// A name containing a dot is used as a full translation key. Otherwise it is wrapped,
			// so healing becomes entity.healing.name.
			return this.unlocalizedName.contains(".") ? this.unlocalizedName : "entity." + this.unlocalizedName + ".name";
		}

		public Component getName() {
			return Component.m_237115_(this.getTranslationKey());
		}

		@Nullable
		public Type getType() {
			return this.type;
		}

		@Override
		public String toString() {
			return this.unlocalizedName;
		}

		public enum Type {
			NINJUTSU, TAIJUTSU, GENJUTSU, SENJUTSU, SIXPATHSENJUTSU, KATON, SUITON, FUTON, RAITON, DOTON, MOKUTON,
			YOTON, HYOTON, JITON, SHOTON, YOOTON, RANTON, SHAKUTON, BAKUTON, KOTON, MEITON, SWIFT, SENNINKA,
			SHIKOTSUMYAKU, KETSURYUGAN, TENSEIGAN, BYAKUGAN, IRYO, INTON, KEKKEIMORA, JINTON, FUTTON
		}
	}

	/**
	 * A short-lived entity a jutsu puts into the world for its caster: it carries one size value
	 * (scale or length) that its renderer reads, is saved with it, and leaves when its caster is
	 * gone.
	 */
	public abstract static class SizedJutsuEntity extends Entity {
		/**
		 * The size is synced entity data, so clients see size changes made on the server.
		 */
		private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.m_135353_(SizedJutsuEntity.class,
				EntityDataSerializers.f_135029_);
		/**
		 * The owner is not saved. After a reload it is null, and the entity removes itself on its
		 * next server tick.
		 */
		@Nullable
		protected LivingEntity owner;

		protected SizedJutsuEntity(EntityType<? extends SizedJutsuEntity> type, Level level) {
			super(type, level);
		}

		protected float getSize() {
			return this.f_19804_.m_135370_(SIZE);
		}

		protected void setSize(float size) {
			this.f_19804_.m_135381_(SIZE, size);
		}

		/**
		 * Runs the server side of a tick while the caster is still there; the entity goes away
		 * otherwise.
		 */
		protected abstract void tickServer(LivingEntity owner);

		@Override
		public void m_8119_() {
			super.m_8119_();
			// Client copies run only the base tick, so removal and behaviour happen on the server.
			if (this.m_9236_().m_5776_())
				return;
			if (this.owner == null || !this.owner.m_6084_()) {
				this.m_146870_();
				return;
			}
			this.tickServer(this.owner);
		}

		@Override
		protected void m_8097_() {
			this.f_19804_.m_135372_(SIZE, 1.0F);
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			// A tag with no Size entry reads 0.
			this.setSize(tag.m_128457_("Size"));
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			tag.m_128350_("Size", this.getSize());
		}

		@Override
		public Packet<ClientGamePacketListener> m_5654_() {
			return NetworkHooks.getEntitySpawningPacket(this);
		}
	}

	// ---- the jutsu item ----

	/**
	 * An item holding a list of jutsus of one type. The selected jutsu, each jutsu's learned flag,
	 * xp and cooldown, and the owner live on the stack's tag. Use charges the selected jutsu while
	 * held; release casts it with the charged power.
	 */
	public static class Base extends Item {
		private static final String CURRENT_KEY = "CurrentJutsuIndex";
		private static final String OWNER_KEY = "JutsuOwner";
		private static final String AFFINITY_KEY = "IsAffinity";
		public static final int MAX_USE_DURATION = 72000;

		protected final JutsuEnum.Type type;
		private final List<JutsuEnum> jutsuList;
		protected final long[] defaultCooldownMap;

		public Base(JutsuEnum.Type type, JutsuEnum... list) {
			// Each stack holds exactly one item, so each carries its own owner, selection, xp and
			// cooldowns.
			super(new Item.Properties().m_41487_(1));
			this.type = type;
			this.jutsuList = Collections.unmodifiableList(Arrays.asList(list));
			int size = 0;
			for (JutsuEnum jutsu : list) {
				// Each listed jutsu is stamped with this item's type, which getType and
				// usesKatonBreathPose read.
				jutsu.type = type;
				// The table is sized as the largest index plus one. Indexes must be non-negative
				// and unique within the item, or their defaults overwrite each other.
				size = Math.max(size, jutsu.index + 1);
			}
			this.defaultCooldownMap = new long[size];
			for (JutsuEnum jutsu : list)
				this.defaultCooldownMap[jutsu.index] = defaultCooldown(jutsu);
		}

		/**
		 * Without a cooldown of its own, a jutsu rests ten ticks per rank step (D 10 .. S 50).
		 */
		private static long defaultCooldown(JutsuEnum jutsu) {
			// Rank S takes 6 signs and rests 50 ticks. An unknown rank takes 2 signs and rests 10
			// ticks.
			return 10L * (jutsu.getHandSignCount() - 1);
		}

		public JutsuEnum.Type getJutsuType() {
			return this.type;
		}

		public List<JutsuEnum> getJutsuList() {
			return this.jutsuList;
		}

		// -- owner --

		@Nullable
		public UUID getOwnerId(ItemStack stack) {
			return stack.m_41782_() && stack.m_41783_().m_128403_(OWNER_KEY) ? stack.m_41783_().m_128342_(OWNER_KEY) : null;
		}

		public void setOwner(ItemStack stack, LivingEntity owner) {
			stack.m_41784_().m_128362_(OWNER_KEY, owner.m_20148_());
		}

		public boolean isOwner(ItemStack stack, LivingEntity entity) {
			UUID owner = this.getOwnerId(stack);
			// A stack with no owner can be used by anyone.
			return owner == null || owner.equals(entity.m_20148_());
		}

		/**
		 * A stack put into the jutsu pack belongs to the player who stores it and has a jutsu
		 * selected.
		 */
		public void prepareForStorage(ItemStack stack, Player player) {
			if (this.getOwnerId(stack) == null)
				this.setOwner(stack, player);
			// The resolved selection is written into the tag, so it stays fixed even if learned
			// flags change later.
			this.setCurrentJutsu(stack, this.getCurrentJutsu(stack));
		}

		// -- selection --

		/**
		 * The selected jutsu; a stack with none selected, or with an index not in the list, gets
		 * the first learned jutsu (or the first one).
		 */
		public JutsuEnum getCurrentJutsu(ItemStack stack) {
			if (stack.m_41782_() && stack.m_41783_().m_128441_(CURRENT_KEY)) {
				// An index that is not in this list falls through to the fallback instead of
				// failing.
				JutsuEnum jutsu = this.byIndex(stack.m_41783_().m_128451_(CURRENT_KEY));
				if (jutsu != null)
					return jutsu;
			}
			for (JutsuEnum jutsu : this.jutsuList) {
				if (this.isJutsuEnabled(stack, jutsu))
					return jutsu;
			}
			// The list must hold at least one jutsu, or get(0) throws.
			return this.jutsuList.get(0);
		}

		public void setCurrentJutsu(ItemStack stack, JutsuEnum jutsu) {
			// A jutsu from another item is ignored, and the selection stays as it was.
			if (this.jutsuList.contains(jutsu))
				stack.m_41784_().m_128405_(CURRENT_KEY, jutsu.index);
		}

		@Nullable
		private JutsuEnum byIndex(int index) {
			for (JutsuEnum jutsu : this.jutsuList) {
				if (jutsu.index == index)
					return jutsu;
			}
			return null;
		}

		/**
		 * Moves the selection to the next (or previous) learned jutsu, wrapping around; tells the
		 * player which one is selected.
		 */
		public static void switchNextJutsu(ItemStack stack, LivingEntity entity) {
			switchJutsu(stack, entity, 1);
		}

		public static void switchPreviousJutsu(ItemStack stack, LivingEntity entity) {
			switchJutsu(stack, entity, -1);
		}

		private static void switchJutsu(ItemStack stack, LivingEntity entity, int step) {
			if (!(stack.m_41720_() instanceof Base base))
				return;
			List<JutsuEnum> list = base.jutsuList;
			// at may be an unlearned fallback. i runs from 1 to size, so the current jutsu is
			// tried last, and with none learned nothing changes.
			int at = list.indexOf(base.getCurrentJutsu(stack));
			for (int i = 1; i <= list.size(); i++) {
				// floorMod keeps backward steps in range, so at 0 with step -1 in a list of 3
				// gives 2.
				JutsuEnum next = list.get(Math.floorMod(at + i * step, list.size()));
				if (base.isJutsuEnabled(stack, next)) {
					base.setCurrentJutsu(stack, next);
					if (entity instanceof Player player && !player.m_9236_().m_5776_())
						player.m_5661_(next.getName(), true);
					return;
				}
			}
		}

		public int getJutsuCount() {
			return this.jutsuList.size();
		}

		public Component getJutsuName(int listIndex) {
			return this.jutsuList.get(listIndex).getName();
		}

		/**
		 * The position of the selected jutsu in this item's list.
		 */
		public int getSelectedIndex(ItemStack stack) {
			return this.jutsuList.indexOf(this.getCurrentJutsu(stack));
		}

		public void selectJutsuIndex(ItemStack stack, int listIndex) {
			// An out-of-range position is ignored.
			if (listIndex >= 0 && listIndex < this.jutsuList.size())
				this.setCurrentJutsu(stack, this.jutsuList.get(listIndex));
		}

		/**
		 * Whether the jutsu at this list position can be cast now: learned (or creative), off
		 * cooldown and affordable.
		 */
		public boolean isJutsuUsable(ItemStack stack, int listIndex, @Nullable Player player) {
			if (player == null || listIndex < 0 || listIndex >= this.jutsuList.size())
				return false;
			JutsuEnum jutsu = this.jutsuList.get(listIndex);
			// A player with this flag may use any listed jutsu, even one that is unlearned, on
			// cooldown or owned by someone else.
			if (player.m_150110_().f_35937_)
				return true;
			// Jutsus that draw their own chakra skip the affordability test.
			return this.canUseJutsu(stack, jutsu, player) && !this.isOnCooldown(stack, jutsu, player.m_9236_())
					&& (jutsu.jutsu.handlesChakraConsumption() || canAffordChakraForJutsu(player, jutsu.chakraUsage));
		}

		public boolean canUseJutsu(ItemStack stack, JutsuEnum jutsu, LivingEntity entity) {
			return this.isOwner(stack, entity) && this.isJutsuEnabled(stack, jutsu);
		}

		public boolean canUseAnyJutsu(ItemStack stack) {
			for (JutsuEnum jutsu : this.jutsuList) {
				if (this.isJutsuEnabled(stack, jutsu))
					return true;
			}
			return false;
		}

		public void enableAllJutsus(ItemStack stack, boolean enable) {
			for (JutsuEnum jutsu : this.jutsuList)
				this.enableJutsu(stack, jutsu, enable);
		}

		/**
		 * Whether this stack is one of its owner's natural affinities (given at birth rather than
		 * learned from a scroll).
		 */
		public boolean isAffinityExternal(ItemStack stack) {
			return stack.m_41782_() && stack.m_41783_().m_128471_(AFFINITY_KEY);
		}

		public void setIsAffinity(ItemStack stack, boolean affinity) {
			stack.m_41784_().m_128379_(AFFINITY_KEY, affinity);
		}

		// -- learned state and xp --

		private static String key(JutsuEnum jutsu, String what) {
			// Per-jutsu keys are the name plus a suffix, such as healing_xp. Two jutsus with the
			// same name on one item would share state.
			return jutsu.unlocalizedName + "_" + what;
		}

		public boolean isJutsuEnabled(ItemStack stack, @Nullable JutsuEnum jutsu) {
			return jutsu != null && stack.m_41782_() && stack.m_41783_().m_128471_(key(jutsu, "enabled"));
		}

		public void enableJutsu(ItemStack stack, JutsuEnum jutsu, boolean enable) {
			stack.m_41784_().m_128379_(key(jutsu, "enabled"), enable);
		}

		public int getJutsuXp(ItemStack stack, JutsuEnum jutsu) {
			return stack.m_41782_() ? stack.m_41783_().m_128451_(key(jutsu, "xp")) : 0;
		}

		public void setJutsuXp(ItemStack stack, JutsuEnum jutsu, int xp) {
			// Xp is floored at 0, so adding a negative amount never takes it below 0.
			stack.m_41784_().m_128405_(key(jutsu, "xp"), Math.max(0, xp));
		}

		public void addJutsuXp(ItemStack stack, JutsuEnum jutsu, int xp) {
			this.setJutsuXp(stack, jutsu, this.getJutsuXp(stack, jutsu) + xp);
		}

		public int getRequiredXp(ItemStack stack, JutsuEnum jutsu) {
			return jutsu.requiredXP;
		}

		public int getJutsuXpExternal(ItemStack stack, JutsuEnum jutsu) {
			return this.getJutsuXp(stack, jutsu);
		}

		public void addJutsuXpExternal(ItemStack stack, JutsuEnum jutsu, int xp) {
			this.addJutsuXp(stack, jutsu, xp);
		}

		public int getJutsuRequiredXpExternal(ItemStack stack, JutsuEnum jutsu) {
			return this.getRequiredXp(stack, jutsu);
		}

		public int getCurrentJutsuXp(ItemStack stack) {
			return this.getJutsuXp(stack, this.getCurrentJutsu(stack));
		}

		public int getCurrentJutsuRequiredXp(ItemStack stack) {
			return this.getRequiredXp(stack, this.getCurrentJutsu(stack));
		}

		/**
		 * Each successful cast is practice: one xp for the cast jutsu, until it is mastered.
		 */
		public void addCurrentJutsuUseXp(ItemStack stack, LivingEntity entity) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			// With the baseline rule, the mastery event fires once, on the cast that reaches the
			// requirement.
			if (this.getJutsuXp(stack, jutsu) < this.getRequiredXp(stack, jutsu)) {
				this.addJutsuXp(stack, jutsu, 1);
				if (entity instanceof ServerPlayer player && this.isJutsuMastered(stack, jutsu, player))
					NydoTutorialSystem.onJutsuMastered(player, stack, player.m_21206_() == stack);
			}
		}

		/**
		 * Whether the jutsu counts as mastered for this caster: by default once its xp reaches the
		 * requirement.
		 */
		protected boolean hasBaselineMastery(ItemStack stack, JutsuEnum jutsuIn, @Nullable LivingEntity entity) {
			return this.getJutsuXp(stack, jutsuIn) >= this.getRequiredXp(stack, jutsuIn);
		}

		public boolean isJutsuMastered(ItemStack stack, JutsuEnum jutsu, @Nullable LivingEntity entity) {
			return this.hasBaselineMastery(stack, jutsu, entity);
		}

		// -- cooldown --

		public long getJutsuCooldown(ItemStack stack, JutsuEnum jutsu) {
			// A missing entry reads 0, which means ready now.
			return stack.m_41782_() ? stack.m_41783_().m_128454_(key(jutsu, "cd")) : 0L;
		}

		/**
		 * Stores the game time at which the jutsu is ready again.
		 */
		public void setJutsuCooldown(ItemStack stack, JutsuEnum jutsu, long readyAt) {
			stack.m_41784_().m_128356_(key(jutsu, "cd"), readyAt);
		}

		public long getJutsuCooldown(ItemStack stack, int index) {
			JutsuEnum jutsu = this.byIndex(index);
			return jutsu == null ? 0L : this.getJutsuCooldown(stack, jutsu);
		}

		/** The game time at which the selected jutsu is ready again. */
		public long getCurrentJutsuCooldown(ItemStack stack) {
			return this.getJutsuCooldown(stack, this.getCurrentJutsu(stack));
		}

		public void setCurrentJutsuCooldown(ItemStack stack, long readyAt) {
			this.setJutsuCooldown(stack, this.getCurrentJutsu(stack), readyAt);
		}

		public boolean isOnCooldown(ItemStack stack, JutsuEnum jutsu, Level level) {
			// The test is strictly later than now, so a jutsu is ready on the exact tick stored.
			return this.getJutsuCooldown(stack, jutsu) > level.m_46467_();
		}

		// -- chakra and power --

		/**
		 * How much the caster's inexperience with the selected jutsu weighs on it (1 mastered, up
		 * to 2 unpractised); upkeep costs scale by it and bonuses by its inverse.
		 */
		public float getCurrentJutsuXpModifier(ItemStack stack, LivingEntity entity) {
			return this.getModifier(stack, entity);
		}

		public double getChakraUsage(ItemStack stack, LivingEntity entity) {
			return this.getCurrentJutsu(stack).chakraUsage;
		}

		/**
		 * How much slower than nominal this caster charges the jutsu: 1 when mastered, up to 2
		 * with no practice at all.
		 */
		public float getModifier(ItemStack stack, LivingEntity entity) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			if (this.isJutsuMastered(stack, jutsu, entity))
				return 1.0f;
			// The requirement is floored at 1 to avoid dividing by zero. For example, 50 xp of 200
			// gives 2 - 0.25 = 1.75.
			int required = Math.max(1, this.getRequiredXp(stack, jutsu));
			return 2.0f - Math.min(1.0f, (float) this.getJutsuXp(stack, jutsu) / required);
		}

		/**
		 * The highest power the caster can charge to: the jutsu's maximum, and for charged jutsus
		 * (whose cost grows with power) what the caster's chakra pays for.
		 */
		public float getMaxPower(ItemStack stack, LivingEntity entity) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			float max = jutsu.jutsu.getMaxPower();
			// Jutsus with no powerup delay, and players with this flag, get the full maximum.
			if (jutsu.jutsu.getPowerupDelay() <= 0.0f || (entity instanceof Player p && p.m_150110_().f_35937_))
				return max;
			double usage = this.getChakraUsage(stack, entity);
			if (usage <= 0.0d)
				return max;
			// Charged jutsus cost usage per power, so 250 chakra at usage 100 caps power at 2.5.
			// This cap can fall below the base power.
			return Math.min(max, (float) (Chakra.pathway(entity).getAmount() / usage));
		}

		public int getMaxUseDuration() {
			return MAX_USE_DURATION;
		}

		/**
		 * The power reached after using the item for (max use duration - timeLeft) ticks.
		 */
		public float getPower(ItemStack stack, LivingEntity entity, int timeLeft) {
			return this.getChargePower(stack, entity, timeLeft);
		}

		public float getChargePower(ItemStack stack, LivingEntity entity, int timeLeft) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			float power = jutsu.jutsu.getBasePower();
			float delay = jutsu.jutsu.getPowerupDelay();
			if (delay > 0.0f) {
				// Ticks of use are counted after the sign sequence. With timeLeft 71960 and a
				// 20-tick sequence, used is 20.
				int used = Math.max(0, this.getMaxUseDuration() - timeLeft - this.chargeStartTick(stack, entity));
				// Power grows continuously, not in steps. With delay 20 and modifier 1.5, 15 ticks
				// add 0.5, and the divisor is never below 1.
				power += used / Math.max(1.0f, delay * this.getModifier(stack, entity));
			}
			// The result is clamped between 0 and getMaxPower, so a caster short of chakra can end
			// up below the base power.
			return Math.max(0.0f, Math.min(power, this.getMaxPower(stack, entity)));
		}

		/**
		 * Charging starts once the signs are done.
		 */
		private int chargeStartTick(ItemStack stack, LivingEntity entity) {
			// The stored plan is used while a cast is under way, so charging starts right at the
			// end of the frozen sequence.
			return getActiveHandSignPlan(stack, entity).getSequenceTicks();
		}

		/**
		 * Can this player cast the jutsu now: it has to be learned (creative skips that), off
		 * cooldown, and the stack must not belong to someone else.
		 */
		public InteractionResult canActivateJutsu(ItemStack stack, JutsuEnum jutsuIn, Player player) {
			if (!this.isOwner(stack, player)) {
				if (!player.m_9236_().m_5776_())
					player.m_5661_(Component.m_237115_("chattext.quavivel.jutsu.not_owner"), true);
				return InteractionResult.FAIL;
			}
			boolean creative = player.m_150110_().f_35937_;
			if (!creative && !this.isJutsuEnabled(stack, jutsuIn)) {
				if (!player.m_9236_().m_5776_())
					player.m_5661_(Component.m_237115_("chattext.quavivel.jutsu.not_learned"), true);
				return InteractionResult.FAIL;
			}
			if (!creative && this.isOnCooldown(stack, jutsuIn, player.m_9236_())) {
				if (!player.m_9236_().m_5776_()) {
					// Remaining ticks are shown as whole seconds, rounded down, so 39 ticks shows
					// 1.
					long ticks = this.getJutsuCooldown(stack, jutsuIn) - player.m_9236_().m_46467_();
					player.m_5661_(Component.m_237110_("chattext.cooldown.formatted", ticks / 20L), true);
				}
				return InteractionResult.FAIL;
			}
			return InteractionResult.SUCCESS;
		}

		/**
		 * Casts the selected jutsu with the given power: pays its chakra (per power unit for
		 * charged jutsus), runs its callback and, on success, starts its default cooldown. A
		 * caster short of chakra gets the warning and nothing happens.
		 */
		public boolean executeJutsu(ItemStack stack, LivingEntity entity, float power) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			boolean creative = entity instanceof Player p && p.m_150110_().f_35937_;
			// Charged jutsus pay usage times power, and the others pay usage once. Self-paying
			// jutsus and flagged players pay nothing here.
			double cost = jutsu.jutsu.handlesChakraConsumption() || creative ? 0.0d
					: this.getChakraUsage(stack, entity) * (jutsu.jutsu.getPowerupDelay() > 0.0f ? power : 1.0f);
			// Chakra is checked before the callback but consumed only after it succeeds, so a cast
			// that does nothing costs nothing.
			if (cost > 0.0d && Chakra.pathway(entity).getAmount() < cost) {
				Chakra.pathway(entity).warningDisplay();
				return false;
			}
			if (!jutsu.jutsu.createJutsu(stack, entity, power))
				return false;
			if (cost > 0.0d)
				Chakra.pathway(entity).consume(cost);
			// The cooldown is the rank default and does not depend on power.
			long cooldown = this.defaultCooldownMap[jutsu.index];
			if (cooldown > 0L && !creative) {
				double modifier = entity instanceof Player p ? cooldownModifier(p) : 1.0d;
				// For example, a 30-tick rank B cooldown at ninja level 40 gives 30 × 0.7 = 21
				// ticks, truncated.
				this.setJutsuCooldown(stack, jutsu, entity.m_9236_().m_46467_() + (long) (cooldown * modifier));
			}
			if (entity instanceof ServerPlayer player)
				NydoTutorialSystem.onJutsuCast(player);
			return true;
		}

		/**
		 * Higher ninja levels shorten cooldowns, down to a quarter at level 100.
		 */
		private static double cooldownModifier(Player player) {
			// Level 100 gives exactly 0.25, and higher levels stay at that floor.
			return Math.max(0.25d, 1.0d - PlayerTracker.getNinjaLevel(player) * 0.0075d);
		}

		/**
		 * An NPC casts a jutsu of this item: it is selected on the stack, and cast when off
		 * cooldown and paid for from the NPC's chakra; its default cooldown then starts.
		 */
		public boolean tryCreateJutsuAsNydoNpc(ItemStack stack, JutsuEnum jutsu, LivingEntity npc, float power) {
			if (npc.m_9236_().m_5776_() || !this.jutsuList.contains(jutsu))
				return false;
			// The selection changes even if the cast then fails on cooldown or chakra.
			this.setCurrentJutsu(stack, jutsu);
			if (this.isOnCooldown(stack, jutsu, npc.m_9236_()))
				return false;
			// Unlike executeJutsu, this path has no flag bypass, no ninja-level cooldown reduction
			// and no xp or tutorial hook.
			double cost = jutsu.jutsu.handlesChakraConsumption() ? 0.0d
					: jutsu.chakraUsage * (jutsu.jutsu.getPowerupDelay() > 0.0f ? power : 1.0f);
			if (cost > 0.0d && Chakra.pathway(npc).getAmount() < cost)
				return false;
			if (!jutsu.jutsu.createJutsu(stack, npc, power))
				return false;
			if (cost > 0.0d)
				Chakra.pathway(npc).consume(cost);
			this.setJutsuCooldown(stack, jutsu, npc.m_9236_().m_46467_() + this.defaultCooldownMap[jutsu.index]);
			return true;
		}

		// -- hand signs --

		public HandSignPlan getHandSignPlan(ItemStack stack, @Nullable LivingEntity entity) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			if (jutsu.jutsu.getHandSignMode(stack, entity) == HandSignMode.NONE)
				return HandSignPlan.NONE;
			// Mastered jutsus are signed at the nominal pace, unpractised ones up to twice slower.
			float modifier = entity == null ? 1.0f : this.getModifier(stack, entity);
			return HandSignPlan.synced(jutsu.getHandSignCount(),
					Math.round(HandSignPlan.DEFAULT_INTERVAL_TICKS * modifier));
		}

		// -- item behaviour --

		@Override
		public int m_8105_(ItemStack stack) {
			return this.getMaxUseDuration();
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			ItemStack stack = player.m_21120_(hand);
			// The row-swap block is checked first, so no message is sent and no cast starts.
			if (JutsuRowSwap.blockCast(player, hand))
				return InteractionResultHolder.m_19100_(stack);
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			if (this.canActivateJutsu(stack, jutsu, player) != InteractionResult.SUCCESS)
				return InteractionResultHolder.m_19100_(stack);
			// A jutsu that is still running is switched off by using the item again.
			if (jutsu.jutsu.isActivated(player)) {
				if (!level.m_5776_())
					jutsu.jutsu.deactivate(player);
				return InteractionResultHolder.m_19090_(stack);
			}
			// The server checks only the starting cost here, which is usage times base power for
			// charged jutsus. The full cost is checked again at release.
			if (!level.m_5776_() && !this.canAffordToStart(stack, player)) {
				Chakra.pathway(player).warningDisplay();
				return InteractionResultHolder.m_19100_(stack);
			}
			// Use starts on both sides, but the cast tag is written only on the server.
			player.m_6672_(hand);
			if (!level.m_5776_())
				beginHandSignCast(player, stack, HandSignCastSource.PHYSICAL, false);
			return InteractionResultHolder.m_19096_(stack);
		}

		private boolean canAffordToStart(ItemStack stack, Player player) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			if (jutsu.jutsu.handlesChakraConsumption())
				return true;
			double usage = this.getChakraUsage(stack, player)
					* (jutsu.jutsu.getPowerupDelay() > 0.0f ? jutsu.jutsu.getBasePower() : 1.0f);
			return canAffordChakraForJutsu(player, usage);
		}

		@Override
		public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int timeLeft) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			// Per-tick work begins only after the signs are complete.
			if (getActiveHandSignPlan(stack, entity).isSequenceComplete(getHandSignElapsedTicks(entity)))
				jutsu.jutsu.onUsingTick(stack, entity, this.getPower(stack, entity, timeLeft));
		}

		/**
		 * A copied jutsu charges without the item being held: the same per-tick work as a use tick.
		 */
		public void onVirtualCopyUseTick(Level level, LivingEntity entity, ItemStack stack, int timeLeft, float power) {
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			if (getActiveHandSignPlan(stack, entity).isSequenceComplete(getHandSignElapsedTicks(entity)))
				jutsu.jutsu.onUsingTick(stack, entity, power);
		}

		/**
		 * A held use cut short (row swap, cancel key): no jutsu is cast and the charge is lost.
		 */
		public void onUseCancelled(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
			if (!level.m_5776_())
				endHandSignCast(entity);
		}

		/**
		 * Releasing the item casts the jutsu once the signs are complete; every release ends the
		 * cast.
		 */
		@Override
		public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
			if (level.m_5776_())
				return;
			try {
				// If the item is released before the signs finish, nothing is cast, but the
				// finally block still ends the cast.
				if (!getActiveHandSignPlan(stack, entity).isSequenceComplete(getHandSignElapsedTicks(entity)))
					return;
				float power = this.getPower(stack, entity, timeLeft);
				if (this.executeJutsu(stack, entity, power)) {
					// Xp and the 0.4 below are given only for a cast that succeeds.
					this.addCurrentJutsuUseXp(stack, entity);
					if (entity instanceof Player player)
						player.m_36399_(0.4f);
				}
			} finally {
				// The cast always ends, even on an early return or an exception, so no stored cast
				// outlives the use.
				endHandSignCast(entity);
			}
		}

		@Override
		public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
			super.m_7373_(stack, level, tooltip, flag);
			JutsuEnum jutsu = this.getCurrentJutsu(stack);
			tooltip.add(Component.m_237115_("tooltip.quavivel.jutsu.selected").m_7220_(jutsu.getName())
					.m_130940_(ChatFormatting.GOLD));
			// This line is literal text and is not translated.
			tooltip.add(Component.m_237113_("Rank " + jutsu.rank + "  XP " + this.getJutsuXp(stack, jutsu) + "/"
					+ this.getRequiredXp(stack, jutsu)).m_130940_(ChatFormatting.GRAY));
		}
	}
}
