package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.Chakra;
import net.quavivel.SageModeState;
import net.quavivel.SageModeVisuals;
import net.quavivel.entity.EntityBuddha1000;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntitySnake8Heads;
import net.quavivel.system.KageBunshinModeManager;

/**
 * Sage techniques. Sage mode is gathered by holding the sage-mode jutsu still until natural energy
 * reaches 100 (clones meditating for the owner add theirs); once active, its reserve and upkeep
 * live in SageModeState and the activated stack carries the "SageModeActivated" flag.
 */
public class ItemSenjutsu {
	/**
	 * Tag keys on the senjutsu stack. The first two are written together by activate and removed
	 * together by clearFlag.
	 */
	public static final String ACTIVATED_KEY = "SageModeActivated";
	public static final String DEPLETION_KEY = "SageChakraDepletionAmount";
	public static final String SAGE_TYPE_KEY = "SageType";
	/** Natural energy needed to enter sage mode. */
	public static final float FULL_NATURAL_ENERGY = 100.0F;

	public static final ItemJutsu.JutsuEnum SAGEMODE = new ItemJutsu.JutsuEnum(0, "tooltip.senjutsu.sagemode", 'S', 400, 0d,
			new SageMode());
	public static final ItemJutsu.JutsuEnum RASENGAN = new ItemJutsu.JutsuEnum(1, "tooltip.senjutsu.rasengan", 'S', 400, 100d,
			new EntityRasengan.EC.SageModeVariant());
	public static final ItemJutsu.JutsuEnum WOODBUDDHA = new ItemJutsu.JutsuEnum(2, "wood_buddha", 'S', 400, 1000d,
			new EntityBuddha1000.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SNAKE8H = new ItemJutsu.JutsuEnum(3, "snake_8_heads", 'S', 400, 500d,
			new EntitySnake8Heads.EC.Jutsu());

	public enum Type {
		NONE(0, "none"), TOAD(1, "toad"), SNAKE(2, "snake"), SLUG(3, "slug");

		private final int id;
		private final String name;

		Type(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() {
			return this.id;
		}

		public String getSerializedName() {
			return this.name;
		}

		/** The sage type's name in the player's language. */
		public Component getLocalizedName() {
			// The key is built from the serialized name, e.g. TOAD gives
			// "sage_type.quavivel.toad".
			return Component.m_237115_("sage_type.quavivel." + this.name);
		}

		/**
		 * Ids that match no type fall back to NONE rather than failing.
		 */
		public static Type getTypeFromId(int id) {
			for (Type type : values()) {
				if (type.id == id)
					return type;
			}
			return NONE;
		}
	}

	public static boolean isSageModeActivated(@Nullable ItemStack stack) {
		// A stack without a tag is never activated.
		return stack != null && stack.m_41782_() && stack.m_41783_().m_128471_(ACTIVATED_KEY);
	}

	/**
	 * Reads the stored sage state, not any stack's flag.
	 */
	public static boolean isSageModeActivated(@Nullable Player player) {
		return player != null && SageModeState.isActive(player);
	}

	/**
	 * The sage type a stack teaches (toad unless set).
	 */
	public static Type getType(ItemStack stack) {
		// A missing tag, a stored 0 or an id no type has all come out as NONE, and NONE is then
		// read as TOAD. For example, 0 or 7 gives TOAD and 2 gives SNAKE.
		Type type = stack.m_41782_() ? Type.getTypeFromId(stack.m_41783_().m_128451_(SAGE_TYPE_KEY)) : Type.NONE;
		return type == Type.NONE ? Type.TOAD : type;
	}

	@Nullable
	private static JutsuPouchInventory.StackRef findSenjutsu(Player player) {
		// Only the first senjutsu stack in the pouch is ever considered.
		return JutsuPouchInventory.findFirst(player, stack -> stack.m_41720_() instanceof RangedItem);
	}

	/**
	 * Ends sage mode: the activated senjutsu stack loses its flag and the stored state is cleared.
	 */
	public static void deactivateSageMode(Player player) {
		if (player == null)
			return;
		// Every flagged stack is cleared. Each one is written back through its ref (set, then
		// save), or the change stays on the copy only.
		for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, stack -> isSageModeActivated(stack))) {
			ItemStack stack = ref.get();
			clearFlag(stack);
			ref.set(stack);
			ref.save();
		}
		// The stored state is ended even when no flagged stack was found.
		endState(player);
	}

	public static void deactivateSageMode(ItemStack stack, Player player) {
		// A null or empty stack skips straight to ending the state.
		if (stack != null && !stack.m_41619_())
			clearFlag(stack);
		endState(player);
	}

	private static void clearFlag(ItemStack stack) {
		stack.m_41784_().m_128473_(ACTIVATED_KEY);
		stack.m_41784_().m_128473_(DEPLETION_KEY);
	}

	private static void endState(Player player) {
		// State and visuals change only on the server. A client call does nothing.
		if (player == null || player.m_9236_().m_5776_())
			return;
		// Read before clearActive, so the visuals still get the type that was active.
		Type type = SageModeState.getActiveType(player);
		SageModeState.clearActive(player);
		SageModeState.stopGathering(player);
		SageModeVisuals.setActiveState(player, type, false);
	}

	/**
	 * Enters sage mode on the stack: the chakra the player has now becomes the depletion line, and
	 * a reserve of natural energy worth 60% of its maximum chakra (less while unpractised) is
	 * laid on top.
	 */
	static boolean activate(ItemStack stack, ServerPlayer player) {
		if (!(stack.m_41720_() instanceof RangedItem item))
			return false;
		double current = Chakra.pathway(player).getAmount();
		// The modifier is floored at 1, so the reserve is at most 60% of max chakra. For example,
		// max 1000 with modifier 2 gives 300; modifier 0.5 is treated as 1 and gives 600.
		double modifier = Math.max(1.0D, item.getCurrentJutsuXpModifier(stack, player));
		double reserve = Chakra.pathway(player).getMax() * 0.6D / modifier;
		stack.m_41784_().m_128379_(ACTIVATED_KEY, true);
		// The chakra held at activation is stored as the depletion line.
		stack.m_41784_().m_128347_(DEPLETION_KEY, current);
		SageModeState.activate(player, getType(stack), current, reserve);
		if (player.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 40, 0.5D, 1.0D,
					0.5D, 0.05D);
		return true;
	}

	/**
	 * The natural energy a player's meditating clones have gathered for it, with its own.
	 */
	private static float cloneAssistedEnergy(Player player) {
		// For example, 70 recorded by the owner plus a 30 pending boost reaches
		// FULL_NATURAL_ENERGY.
		return KageBunshinModeManager.getRecordedSenjutsuOwnerPower(player) + KageBunshinModeManager.getPendingSenjutsuBoost(player);
	}

	/**
	 * A player not yet in sage mode, with a senjutsu stack it owns that knows sage mode, can be
	 * helped into it by clones.
	 */
	public static boolean hasCloneAssistedSageModeTarget(Player player) {
		if (player == null || isSageModeActivated(player))
			return false;
		JutsuPouchInventory.StackRef ref = findSenjutsu(player);
		if (ref == null)
			return false;
		ItemStack stack = ref.get();
		RangedItem item = (RangedItem) stack.m_41720_();
		// The stack must belong to the player. Beyond that, either the stack has sage mode enabled
		// or the player's ability flag lets it through.
		return item.isOwner(stack, player) && (item.isJutsuEnabled(stack, SAGEMODE) || player.m_150110_().f_35937_);
	}

	/**
	 * Enters sage mode once the energy the clones gathered, with the player's own, is full; the
	 * clones' boost is spent.
	 */
	public static boolean tryActivateCloneAssistedSageMode(ServerPlayer player) {
		if (!hasCloneAssistedSageModeTarget(player) || cloneAssistedEnergy(player) < FULL_NATURAL_ENERGY)
			return false;
		// Never null here, since hasCloneAssistedSageModeTarget above found this same stack.
		JutsuPouchInventory.StackRef ref = findSenjutsu(player);
		ItemStack stack = ref.get();
		if (!activate(stack, player))
			return false;
		// The boost is spent only after activate succeeded. A failed activation keeps it.
		KageBunshinModeManager.consumePendingSenjutsuBoost(player);
		KageBunshinModeManager.endSenjutsuChargeSession(player);
		// Written back after activate has set the flags on the stack.
		ref.set(stack);
		ref.save();
		return true;
	}

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SENJUTSU, SAGEMODE, RASENGAN, WOODBUDDHA, SNAKE8H);
		}

		/**
		 * An activated stack keeps sage mode going (its upkeep, or its end when the reserve runs
		 * out).
		 */
		@Override
		public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			// Only flagged stacks on the server tick sage mode, whatever slot they sit in.
			if (!level.m_5776_() && entity instanceof ServerPlayer player && isSageModeActivated(stack))
				SageModeState.tickActive(player, stack, getType(stack));
		}
	}

	/**
	 * Gathering natural energy: held still, the energy rises to 100 (the power of this jutsu);
	 * released full, the player enters sage mode. Used in sage mode, it ends it.
	 */
	private static class SageMode implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (!(entity instanceof ServerPlayer player))
				return false;
			// Using the jutsu while in sage mode ends it, and reports that nothing was cast.
			if (isSageModeActivated(stack)) {
				deactivateSageMode(stack, player);
				return false;
			}
			// Recorded first, so this release's power counts toward the total.
			KageBunshinModeManager.recordSenjutsuOwnerPower(player, power);
			// activate runs only when the energy is full.
			boolean entered = cloneAssistedEnergy(player) >= FULL_NATURAL_ENERGY && activate(stack, player);
			if (entered)
				KageBunshinModeManager.consumePendingSenjutsuBoost(player);
			else
				SageModeState.stopGathering(player);
			// The charge session ends whether or not sage mode was entered.
			KageBunshinModeManager.endSenjutsuChargeSession(player);
			return entered;
		}

		@Override
		public void onUsingTick(ItemStack stack, LivingEntity entity, float power) {
			// Once the stack is activated, holding it no longer gathers energy.
			if (entity instanceof ServerPlayer player && !isSageModeActivated(stack)) {
				KageBunshinModeManager.recordSenjutsuOwnerPower(player, power);
				SageModeState.updateGathering(player, cloneAssistedEnergy(player));
			}
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return entity instanceof Player player && isSageModeActivated(player);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			if (entity instanceof Player player)
				deactivateSageMode(player);
		}

		@Override
		public float getBasePower() {
			return 0.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 2.0F;
		}

		@Override
		public float getMaxPower() {
			// Power rises from 0 to 100, so full power is exactly the energy sage mode needs.
			return FULL_NATURAL_ENERGY;
		}

		@Override
		public boolean handlesChakraConsumption() {
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, @Nullable LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	private ItemSenjutsu() {
	}
}
