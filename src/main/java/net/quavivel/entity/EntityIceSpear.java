/*
 * Defines the ice spear projectile, a colored spike with 5 damage, and the callback that throws
 * it. Both throw paths play one sound, then spawn the spears through spawnJutsu, which places a
 * gravity-free spear and shoots it along the line to its aim point. Power, cut down to a whole
 * number with a floor of one, sets how many spears leave at once. Shards for broken spears come
 * from the level-only constructor, with a smaller scale and no damage, so they carry no shooter.
 */
package net.quavivel.entity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Ice senbon spears (hyoton): pale blue spikes shot at a target; a spear that breaks scatters
 * harmless shards.
 */
public class EntityIceSpear {
	private EntityIceSpear() {
	}

	public static class EC extends EntitySpike.Base implements ItemJutsu.IJutsu {
		/**
		 * Packed color value handed to setColor by both constructors.
		 */
		private static final int ICE_COLOR = 0xC0CCF2FF;

		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setColor(ICE_COLOR);
		}

		public EC(LivingEntity shooter) {
			super(ModEntities.ICE_SPEAR.get(), shooter);
			this.setColor(ICE_COLOR);
			this.damage = 5.0F;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.HYOTON;
		}

		/** A small falling shard with no owner and no damage. */
		public static void spawnShatteredShard(Level level, double x, double y, double z, double mx, double my, double mz) {
			// Built without a shooter, unlike the throwing constructor.
			EC shard = new EC(ModEntities.ICE_SPEAR.get(), level);
			shard.setEntityScale(0.4F);
			shard.damage = 0.0F;
			shard.m_6034_(x, y, z);
			shard.m_20334_(mx, my, mz);
			level.m_7967_(shard);
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				Vec3 look = entity.m_20252_(1.0F);
				// Starts one block ahead of the eyes along the look, so the spear does not begin
				// inside the caster.
				Vec3 from = entity.m_20299_(1.0F).m_82549_(look);
				// Aims at the point 30 blocks further along the look.
				Vec3 to = from.m_82549_(look.m_82490_(30.0D));
				playShootSound(entity.m_9236_(), from.f_82479_, from.f_82480_, from.f_82481_);
				// Power 3.7 throws 3 spears and power 0.4 still throws 1; each spear gets its own
				// spread, so they fan out slightly.
				for (int i = 0; i < Math.max(1, (int) power); i++) {
					spawnJutsu(entity.m_9236_(), entity, from.f_82479_, from.f_82480_, from.f_82481_, to.f_82479_, to.f_82480_, to.f_82481_, 1.5F);
				}
				return true;
			}

			/** Throws spears at the target, as many as the power. */
			public boolean createJutsu(LivingEntity entity, LivingEntity target, float power) {
				Vec3 from = entity.m_20299_(1.0F);
				playShootSound(entity.m_9236_(), from.f_82479_, from.f_82480_, from.f_82481_);
				for (int i = 0; i < Math.max(1, (int) power); i++) {
					spawnJutsu(entity.m_9236_(), entity, from.f_82479_, from.f_82480_, from.f_82481_,
							target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D, target.m_20189_(), 1.5F);
				}
				return true;
			}

			@Override
			public float getMaxPower() {
				return 5.0F;
			}

			@Override
			public float getPowerupDelay() {
				return 10.0F;
			}

			public static void playShootSound(Level level, double x, double y, double z) {
				level.m_6263_(null, x, y, z, SoundEvents.f_11983_, SoundSource.NEUTRAL, 0.8F, 1.4F);
			}

			/** One spear from (fromX, fromY, fromZ) toward (toX, toY, toZ) at the given speed. */
			public static EC spawnJutsu(Level level, LivingEntity shooter, double fromX, double fromY, double fromZ, double toX, double toY, double toZ, float speed) {
				// Uses a default spread of 0.05.
				return spawnJutsu(level, shooter, fromX, fromY, fromZ, toX, toY, toZ, speed, 0.05F);
			}

			/** As above, with the given spread (inaccuracy) of the throw. */
			public static EC spawnJutsu(Level level, LivingEntity shooter, double fromX, double fromY, double fromZ, double toX, double toY, double toZ, float speed, float inaccuracy) {
				EC spear = new EC(shooter);
				spear.m_6034_(fromX, fromY, fromZ);
				// No gravity, so the spear keeps to the aimed line.
				spear.m_20242_(true);
				spear.shoot(toX - fromX, toY - fromY, toZ - fromZ, speed, inaccuracy, false);
				level.m_7967_(spear);
				return spear;
			}
		}
	}
}
