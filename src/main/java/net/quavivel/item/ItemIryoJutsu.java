/*
 * Defines the medical jutsus and the item that offers them, each entry pairing rank, xp to master,
 * chakra cost and a callback that ItemJutsu.Base runs when the charged use is released. The
 * callbacks act only on the server and return false on the client, so nothing is cast or paid for
 * there.
 */
package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import java.util.Comparator;

/**
 * Medical ninjutsu.
 */
public class ItemIryoJutsu {
	/**
	 * Healing charges one power per ten ticks, so executeJutsu bills 20 chakra per power: a full
	 * charge of 10 costs 200 and restores 20 health.
	 */
	public static final ItemJutsu.JutsuEnum HEALING = new ItemJutsu.JutsuEnum(0, "healing", 'C', 150, 20d, new Healing());
	public static final ItemJutsu.JutsuEnum POISONMIST = new ItemJutsu.JutsuEnum(1, "poison_mist", 'B', 200, 50d, new PoisonMist());
	/**
	 * SelfEffect keeps the default zero charge delay, so power stays at 1 and the chakra cost is
	 * flat.
	 */
	public static final ItemJutsu.JutsuEnum POWERMODE = new ItemJutsu.JutsuEnum(2, "enhanced_strength", 'B', 200, 80d,
			new SelfEffect(MobEffects.f_19600_, 3));
	public static final ItemJutsu.JutsuEnum MEDMODE = new ItemJutsu.JutsuEnum(3, "cellular_activation", 'A', 250, 100d,
			new SelfEffect(MobEffects.f_19605_, 2));

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.IRYO, HEALING, POISONMIST, POWERMODE, MEDMODE);
		}
	}

	/**
	 * Mends the one the healer looks at, or the healer itself: two health per power.
	 */
	private static class Healing implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			Vec3 eyes = entity.m_146892_();
			// The look segment runs four blocks from the eyes; a visible, living creature whose
			// box it crosses qualifies, the nearest wins, and with none the healer mends itself.
			Vec3 reach = eyes.m_82549_(entity.m_20252_(1.0F).m_82490_(4.0D));
			LivingEntity patient = entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(4.0D),
					e -> e != entity && e.m_6084_() && entity.m_142582_(e) && e.m_20191_().m_82371_(eyes, reach).isPresent()).stream()
					.min(Comparator.comparingDouble(e -> e.m_20280_(entity))).orElse(entity);
			// A full-health patient makes the cast fail, so executeJutsu takes no chakra, sets no
			// cooldown and gives no xp.
			if (patient.m_21223_() >= patient.m_21233_())
				return false;
			patient.m_5634_(power * 2.0F);
			if (entity.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123750_, patient.m_20185_(), patient.m_20186_() + 1.0D, patient.m_20189_(), 10,
						0.4D, 0.6D, 0.4D, 0.0D);
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 10.0F;
		}

		@Override
		public float getMaxPower() {
			return 10.0F;
		}
	}

	/**
	 * A poisoned mist breathed around the caster.
	 */
	private static class PoisonMist implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// Power 2 gives radius 5, a cone ten blocks long with a 60-degree half-angle (cosine
			// 0.5), poison for 100 + 80 = 180 ticks and 75 particles.
			double radius = 3.0D + power;
			for (LivingEntity target : ItemJutsu.targetsInCone(entity, radius * 2.0D, 0.5D))
				target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100 + (int) (power * 40.0F), 1));
			if (entity.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20188_(), entity.m_20189_(), (int) (radius * 15.0D),
						radius * 0.5D, 0.5D, radius * 0.5D, 0.01D);
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 5.0F;
		}
	}

	/**
	 * Chakra driven into the healer's own body for a while: a minute per power.
	 */
	private static class SelfEffect implements ItemJutsu.IJutsuCallback {
		private final net.minecraft.world.effect.MobEffect effect;
		private final int amplifier;

		SelfEffect(net.minecraft.world.effect.MobEffect effect, int amplifier) {
			this.effect = effect;
			this.amplifier = amplifier;
		}

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// The effect lasts a fixed 1200 ticks whatever the power, with its ambient and
			// particle flags off.
			entity.m_7292_(new MobEffectInstance(this.effect, 1200, this.amplifier, false, false));
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			// These jutsus skip the sign sequence, so charging and release begin at once.
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	private ItemIryoJutsu() {
	}
}
