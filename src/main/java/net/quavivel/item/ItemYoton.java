/*
 * Declares four yang-release jutsu entries and the item that carries them, and implements the
 * multi-size body jutsu. Casting multi-size toggles a boolean flag in the entity's persistent
 * data. While that flag is set, the item's server-side inventory tick calls MultiSize.tick, which
 * charges chakra every 20 ticks and reapplies three short effects. The flag is the only state
 * shared between the cast and the tick, so the effects lapse once a second cast or a failed charge
 * clears it.
 */
package net.quavivel.item;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.entity.EntitySealing;
import net.quavivel.entity.EntitySealingChains;
import net.quavivel.entity.EntityTenTails;

/**
 * Yang release: body and sealing techniques.
 */
public class ItemYoton {
	public static final ItemJutsu.JutsuEnum MULTISIZE = new ItemJutsu.JutsuEnum(0, "multi_size", 'B', 200, 5d, new MultiSize());
	public static final ItemJutsu.JutsuEnum SEALINGCHAIN = new ItemJutsu.JutsuEnum(1, "sealing_chains", 'A', 250, 100d,
			new EntitySealingChains.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum FUUIN = new ItemJutsu.JutsuEnum(2, "four_symbols_seal", 'S', 400, 500d,
			new EntitySealing.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum SEALING10 = new ItemJutsu.JutsuEnum(3, "tooltip.10coffinseal.name", 'S', 400, 2000d,
			new EntityTenTails.CoffinSealJutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.YOTON, MULTISIZE, SEALINGCHAIN, FUUIN, SEALING10);
		}

		@Override
		public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity,
				int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			// Runs only on the server and only while the flag is set, so the effects are kept up
			// by whichever inventory copy of this item ticks.
			if (!level.m_5776_() && entity instanceof LivingEntity living && MULTISIZE.jutsu.isActivated(living))
				((MultiSize) MULTISIZE.jutsu).tick(living);
		}
	}

	/**
	 * The body swells to a giant's strength and bulk: switched on and off, paid for each second.
	 */
	private static class MultiSize implements ItemJutsu.IJutsuCallback {
		private static final String ACTIVE_KEY = "quavivel:multiSize";

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// A cast while active switches the jutsu off and returns false; otherwise it sets the
			// flag and returns true.
			if (this.isActivated(entity)) {
				this.deactivate(entity);
				return false;
			}
			entity.getPersistentData().m_128379_(ACTIVE_KEY, true);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			// A missing key reads as false, so an entity that never cast this is inactive.
			return entity.getPersistentData().m_128471_(ACTIVE_KEY);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			entity.getPersistentData().m_128473_(ACTIVE_KEY);
		}

		@Override
		public boolean handlesChakraConsumption() {
			// Tells the caller that chakra is charged here, by tick, rather than once at cast
			// time.
			return true;
		}

		void tick(LivingEntity entity) {
			// Charges only on ticks whose count is a multiple of 20. For example, tick 40 charges
			// and tick 41 does not. A failed charge clears the flag and skips the effects.
			if (entity.f_19797_ % 20 == 0 && !Chakra.pathway(entity).consume(MULTISIZE.chakraUsage)) {
				this.deactivate(entity);
				return;
			}
			// Each effect lasts 22 ticks, just longer than the 20-tick charge cycle, so it never
			// runs out while the jutsu stays active.
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 4, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22, 1, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19616_, 22, 2, false, false));
		}
	}

	private ItemYoton() {
	}
}
