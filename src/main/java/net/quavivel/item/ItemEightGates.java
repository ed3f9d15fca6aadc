package net.quavivel.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * The eight inner gates: each cast opens the next gate the user has trained for (a gate per 50
 * training xp), trading health for strength and speed; casting with all trained gates open closes
 * them.
 */
public class ItemEightGates {
	public static final String GATE_KEY = "OpenedGate";
	public static final String GATES_XP_KEY = "GatesXp";
	public static final int XP_PER_GATE = 50;

	public static final ItemJutsu.JutsuEnum GATES = new ItemJutsu.JutsuEnum(0, "item.quavivel.eightgates", 'S', 400, 50d,
			new OpenGate());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.TAIJUTSU, GATES);
		}

		@Override
		public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity,
				int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			int gate = openedGate(entity);
			// The client, and anyone with no gate open, gets no effects.
			if (level.m_5776_() || gate <= 0 || !(entity instanceof LivingEntity living))
				return;
			// The effects last 22 ticks and are refreshed every tick. At gate 5 the amplifiers are
			// 4 and 2.
			living.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, gate - 1, false, false));
			living.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, gate / 2, false, false));
			// The body pays for the opened gates: half a heart a second per gate past the third.
			if (gate > 3 && living.f_19797_ % 20 == 0)
				living.m_6469_(living.m_269291_().m_269425_(), (gate - 3) * 1.0F);
		}
	}

	private static int openedGate(net.minecraft.world.entity.Entity entity) {
		return entity.getPersistentData().m_128451_(GATE_KEY);
	}

	private static int trainedGates(ItemStack stack) {
		// One gate is always trained, plus one per 50 xp, up to 8. For example, 0 xp gives 1, 120
		// xp gives 3, and 350 xp or more gives 8.
		return Math.min(8, 1 + (stack.m_41782_() ? stack.m_41783_().m_128451_(GATES_XP_KEY) : 0) / XP_PER_GATE);
	}

	/**
	 * A round of combat training counts towards the gates on every eight-gates item the player
	 * carries.
	 */
	public static void logBattleXP(ServerPlayer player) {
		// Every matching stack in the main inventory gains 1 xp, so each item trains separately.
		for (ItemStack stack : player.m_150109_().f_35974_) {
			if (stack.m_41720_() instanceof RangedItem) {
				stack.m_41784_().m_128405_(GATES_XP_KEY, stack.m_41784_().m_128451_(GATES_XP_KEY) + 1);
			}
		}
	}

	private static class OpenGate implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			int gate = openedGate(entity);
			// When every trained gate is already open, the next cast closes them all back to 0.
			int next = gate >= trainedGates(stack) ? 0 : gate + 1;
			entity.getPersistentData().m_128405_(GATE_KEY, next);
			if (entity instanceof Player player)
				player.m_5661_(next == 0 ? Component.m_237115_("chattext.eightgates.closed")
						: Component.m_237110_("chattext.eightgates.opened", next), true);
			// Closing the gates counts as a failed cast.
			return next > 0;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return false;
		}

		@Override
		public void deactivate(LivingEntity entity) {
			entity.getPersistentData().m_128473_(GATE_KEY);
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	private ItemEightGates() {
	}
}
