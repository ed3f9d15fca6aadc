/*
 * Defines two Six Paths techniques on one ranged jutsu item. One is a shot that draws a particle
 * line along the caster's look and damages the entity looked at. The other is a shield that gives
 * the caster a strong effect. Both act only on the server and report success even when nothing is
 * hit.
 */
package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Six Paths sage techniques, worked through the truth-seeking orbs.
 */
public class ItemSixPathSenjutsu {
	public static final ItemJutsu.JutsuEnum SHOOT = new ItemJutsu.JutsuEnum(0, "tooltip.6psenjutsu.shoot", 'S', 400, 50d,
			new OrbShot());
	public static final ItemJutsu.JutsuEnum SHIELD = new ItemJutsu.JutsuEnum(1, "tooltip.6psenjutsu.shield", 'S', 400, 100d,
			new OrbShield());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SIXPATHSENJUTSU, SHOOT, SHIELD);
		}
	}

	/**
	 * A truth-seeking orb shot at what the caster looks at: senjutsu damage growing with power.
	 */
	private static class OrbShot implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// The target search reaches 40 blocks, the same length as the particle trail drawn
			// below.
			LivingEntity target = ItemJutsu.lookedAtTarget(entity, 40.0D);
			if (entity.m_9236_() instanceof ServerLevel level) {
				Vec3 eyes = entity.m_146892_();
				Vec3 look = entity.m_20154_();
				// Particles go every two blocks from 1 to 39 along the look, so the trail shows
				// even when no target was found.
				for (int i = 1; i < 40; i += 2) {
					Vec3 at = eyes.m_82549_(look.m_82490_(i));
					level.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.05D, 0.05D, 0.05D, 0.0D);
				}
			}
			if (target != null)
				target.m_6469_(ItemJutsu.causeSenjutsuDamage(entity, entity), 10.0F + power * 5.0F);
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
	 * The orbs spread into a shield around the caster for half a minute.
	 */
	private static class OrbShield implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			// 600 ticks is the half minute. Amplifier 3 is the effect's fourth level, with the
			// last two flags turned off.
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 600, 3, false, false));
			return true;
		}

		@Override
		public ItemJutsu.HandSignMode getHandSignMode(ItemStack stack, LivingEntity entity) {
			return ItemJutsu.HandSignMode.NONE;
		}
	}

	private ItemSixPathSenjutsu() {
	}
}
