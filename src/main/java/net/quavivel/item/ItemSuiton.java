/*
 * Collects the ten water release techniques on one ranged jutsu item. Most of their callbacks live
 * in their entity classes; the mist and the shockwave are defined here. Each of those two spawns
 * its entity on the server with the charged power and returns whether the level accepted it.
 */
package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityAcidScattering;
import net.quavivel.entity.EntityHydrification;
import net.quavivel.entity.EntitySuitonMist;
import net.quavivel.entity.EntitySuitonShark;
import net.quavivel.entity.EntityWaterCanonball;
import net.quavivel.entity.EntityWaterDragon;
import net.quavivel.entity.EntityWaterGun;
import net.quavivel.entity.EntityWaterPrison;
import net.quavivel.entity.EntityWaterShockwave;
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
			// Listed in the same order as the indices 0 to 9 given to each JutsuEnum.
			super(ItemJutsu.JutsuEnum.Type.SUITON, HIDINGINMIST, WATERBULLET, WATERBOMB, WATERPRISON, WATERDRAGON, WATERSHARK,
					WATERSHOCK, GUN, ACIDSPIT, HYDRIFICATION);
		}
	}

	/**
	 * The hiding-in-mist technique: a thick mist (EntitySuitonMist) rises around the caster,
	 * blinding everyone else inside it while the caster fades from view.
	 */
	public static class EntityMist {
		/**
		 * Only a holder for the nested Jutsu callback, with no instances made in the shown code.
		 */
		private EntityMist() {
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			@Override
			public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
				// The client check short-circuits, so the mist is built only on the server. It
				// receives the charged power, which is at most 5.
				return !entity.m_9236_().m_5776_() && entity.m_9236_().m_7967_(new EntitySuitonMist(entity, power));
			}

			@Override
			public float getPowerupDelay() {
				return 20.0F;
			}

			@Override
			public float getMaxPower() {
				// The cap of 5 limits the power handed to EntitySuitonMist.
				return 5.0F;
			}
		}
	}

	/**
	 * A burst of water from the caster (EntityWaterShockwave): everyone around is thrown outwards
	 * and takes ninjutsu damage, more with the charged power.
	 */
	private static class WaterShockwave implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Same server-only spawn as the mist, but the power handed to EntityWaterShockwave can
			// reach 10.
			return !entity.m_9236_().m_5776_() && entity.m_9236_().m_7967_(new EntityWaterShockwave(entity, power));
		}

		@Override
		public float getPowerupDelay() {
			// A delay of 15, against the mist's 20, with twice the mist's power cap.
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
