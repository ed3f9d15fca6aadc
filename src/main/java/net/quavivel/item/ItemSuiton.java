package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityAcidScattering;
import net.quavivel.entity.EntityHydrification;
import net.quavivel.entity.EntitySuitonShark;
import net.quavivel.entity.EntityWaterCanonball;
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.entity.EntityWaterGun;
import net.quavivel.entity.EntityWaterPrison;
import net.quavivel.entity.EntityWaterStream;

/**
 * Water release.
 */
public class ItemSuiton {
	public static final ItemJutsu.JutsuEnum HIDINGINMIST = new ItemJutsu.JutsuEnum(0, "hiding_in_mist", 'C', 150, 50d,
			new EntityMist.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERBULLET = new ItemJutsu.JutsuEnum(1, "water_stream", 'C', 150, 20d,
			new EntityWaterStream.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERBOMB = new ItemJutsu.JutsuEnum(2, "water_cannon", 'B', 200, 50d,
			new EntityWaterCanonball.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERPRISON = new ItemJutsu.JutsuEnum(3, "water_prison", 'B', 200, 100d,
			new EntityWaterPrison.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERDRAGON = new ItemJutsu.JutsuEnum(4, "water_dragon", 'B', 200, 150d,
			new EntityWaterDragon.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERSHARK = new ItemJutsu.JutsuEnum(5, "water_shark", 'A', 250, 120d,
			new EntitySuitonShark.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WATERSHOCK = new ItemJutsu.JutsuEnum(6, "water_shockwave", 'A', 250, 40d,
			new WaterShockwave());
	public static final ItemJutsu.JutsuEnum GUN = new ItemJutsu.JutsuEnum(7, "water_gun", 'C', 150, 10d,
			new EntityWaterGun.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum ACIDSPIT = new ItemJutsu.JutsuEnum(8, "acid_scattering", 'B', 200, 40d,
			new EntityAcidScattering.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum HYDRIFICATION = new ItemJutsu.JutsuEnum(9, "hydrification", 'A', 250, 5d,
			new EntityHydrification.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SUITON, HIDINGINMIST, WATERBULLET, WATERBOMB, WATERPRISON, WATERDRAGON, WATERSHARK,
					WATERSHOCK, GUN, ACIDSPIT, HYDRIFICATION);
		}
	}

	/**
	 * The hiding-in-mist technique: a thick mist rises around the caster, blinding everyone else
	 * inside it while the caster fades from view.
	 */
	public static class EntityMist {
		private EntityMist() {
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				if (entity.m_9236_().m_5776_())
					return false;
				double radius = 8.0D + power * 2.0D;
				int ticks = 200 + (int) (power * 40.0F);
				for (LivingEntity other : entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(radius),
						e -> e != entity && ItemJutsu.canTarget(e))) {
					other.m_7292_(new MobEffectInstance(MobEffects.f_19610_, ticks, 0, false, false));
				}
				entity.m_7292_(new MobEffectInstance(MobEffects.f_19609_, ticks, 0, false, false));
				if (entity.m_9236_() instanceof ServerLevel level)
					level.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(),
							(int) (radius * 30.0D), radius * 0.5D, 1.5D, radius * 0.5D, 0.01D);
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
	}

	/**
	 * A burst of water from the caster: everyone around is thrown outwards and takes ninjutsu
	 * damage, more with the charged power.
	 */
	private static class WaterShockwave implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			double radius = 4.0D + power;
			for (LivingEntity other : entity.m_9236_().m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(radius),
					e -> e != entity && ItemJutsu.canTarget(e))) {
				Vec3 push = other.m_20182_().m_82546_(entity.m_20182_()).m_82541_().m_82490_(0.5D + power * 0.2D);
				other.m_20256_(other.m_20184_().m_82520_(push.f_82479_, 0.3D, push.f_82481_));
				other.f_19864_ = true;
				other.m_6469_(ItemJutsu.causeJutsuDamage(entity, entity), 2.0F + power);
			}
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_12030_,
					SoundSource.PLAYERS, 2.0F, 0.6F);
			if (entity.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123769_, entity.m_20185_(), entity.m_20186_() + 0.5D, entity.m_20189_(),
						(int) (radius * 40.0D), radius * 0.5D, 0.5D, radius * 0.5D, 0.2D);
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 15.0F;
		}

		@Override
		public float getMaxPower() {
			return 10.0F;
		}
	}

	private ItemSuiton() {
	}
}
