package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChidori;
import net.quavivel.entity.EntityFalseDarkness;
import net.quavivel.entity.EntityKirin;
import net.quavivel.entity.EntityLightningBeast;
import net.quavivel.entity.EntityLightningPanther;
import net.quavivel.entity.EntityLightningRatTremor;

/**
 * Lightning release.
 */
public class ItemRaiton {
	public static final ItemJutsu.JutsuEnum CHIDORI = new ItemJutsu.JutsuEnum(0, "chidori", 'A', 250, 75d,
			new EntityChidori.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum CHASINGDOG = new ItemJutsu.JutsuEnum(1, "lightning_beast", 'B', 200, 60d,
			new EntityLightningBeast.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum GIAN = new ItemJutsu.JutsuEnum(2, "false_darkness", 'A', 250, 100d,
			new EntityFalseDarkness.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum CHAKRAMODE = new ItemJutsu.JutsuEnum(3, "lightning_chakra_mode", 'S', 400, 10d,
			new ChakraMode());
	public static final ItemJutsu.JutsuEnum KIRIN = new ItemJutsu.JutsuEnum(4, "kirin", 'S', 400, 500d,
			new EntityKirin.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum BLACKPANTHER = new ItemJutsu.JutsuEnum(5, "lightning_panther", 'A', 250, 150d,
			new EntityLightningPanther.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum LIGHTNINGRAT = new ItemJutsu.JutsuEnum(6, "lightning_rat_tremor", 'B', 200, 50d,
			new EntityLightningRatTremor.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.RAITON, CHIDORI, CHASINGDOG, GIAN, CHAKRAMODE, KIRIN, BLACKPANTHER, LIGHTNINGRAT);
		}

		/**
		 * Lightning chakra mode lasts while the item is carried and the caster can pay its
		 * upkeep: speed, strength and haste, for its chakra usage every second.
		 */
		@Override
		public void m_6883_(ItemStack stack, net.minecraft.world.level.Level level, net.minecraft.world.entity.Entity entity,
				int slot, boolean selected) {
			super.m_6883_(stack, level, entity, slot, selected);
			if (!level.m_5776_() && entity instanceof LivingEntity living && CHAKRAMODE.jutsu.isActivated(living))
				((ChakraMode) CHAKRAMODE.jutsu).tick(living);
		}
	}

	/**
	 * The lightning armour: toggled on and off; kept by paying its chakra usage each second.
	 */
	private static class ChakraMode implements ItemJutsu.IJutsuCallback {
		private static final String ACTIVE_KEY = "quavivel:raitonChakraMode";

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (this.isActivated(entity)) {
				this.deactivate(entity);
				return false;
			}
			entity.getPersistentData().m_128379_(ACTIVE_KEY, true);
			return true;
		}

		@Override
		public boolean isActivated(LivingEntity entity) {
			return entity.getPersistentData().m_128471_(ACTIVE_KEY);
		}

		@Override
		public void deactivate(LivingEntity entity) {
			entity.getPersistentData().m_128473_(ACTIVE_KEY);
		}

		@Override
		public boolean handlesChakraConsumption() {
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}

		void tick(LivingEntity entity) {
			if (entity.f_19797_ % 20 == 0 && !net.quavivel.Chakra.pathway(entity).consume(CHAKRAMODE.chakraUsage)) {
				this.deactivate(entity);
				return;
			}
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 22, 3, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 2, false, false));
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19598_, 22, 1, false, false));
			if (entity.f_19797_ % 5 == 0 && entity.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123810_, entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(), 6,
						0.4D, 0.8D, 0.4D, 0.05D);
		}
	}

	private ItemRaiton() {
	}
}
