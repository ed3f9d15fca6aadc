/*
 * Defines the fire-release techniques as JutsuEnum constants, each pairing an index, a name key, a
 * rank letter, two numbers and a callback, and hands all seven to one RangedItem. Most callbacks
 * come from entity classes; the two flame streams share the local FlameStream callback with
 * different range, cone, damage and power limits. On cast, FlameStream adds an EntityFireStream
 * whose reach and damage add the charged power to fixed bases.
 */
package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntityFireStream;
import net.quavivel.entity.EntityFlameFormation;
import net.quavivel.entity.EntityFlameSlice;
import net.quavivel.entity.EntityHidingInAsh;
import net.quavivel.entity.EntityNydoPhoenixFlower;

/**
 * Fire release.
 */
public class ItemKaton {
	/**
	 * The indices run 0 to 6 in the same order the constants are passed to the RangedItem
	 * constructor.
	 */
	public static final ItemJutsu.JutsuEnum GREATFIREBALL = new ItemJutsu.JutsuEnum(0, "greatfireball", 'C', 150, 50d,
			new EntityBigFireball.Jutsu());
	public static final ItemJutsu.JutsuEnum GREATFLAME = new ItemJutsu.JutsuEnum(1, "great_flame", 'B', 200, 25d,
			new FlameStream(10.0D, 0.8D, 4.0F, 10.0F));
	/**
	 * Same callback type as GREATFLAME but with twice the base range, a lower minCos, double the
	 * base damage and a power cap of 30 instead of 10.
	 */
	public static final ItemJutsu.JutsuEnum GFANNIHILATION = new ItemJutsu.JutsuEnum(2, "tooltip.katon.annihilation", 'S', 400, 60d,
			new FlameStream(20.0D, 0.6D, 8.0F, 30.0F));
	public static final ItemJutsu.JutsuEnum FLAMESLICE = new ItemJutsu.JutsuEnum(3, "flame_slice", 'B', 200, 40d,
			new EntityFlameSlice.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum BARRIER = new ItemJutsu.JutsuEnum(4, "flame_formation", 'A', 250, 100d,
			new EntityFlameFormation.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum HIDINGINASH = new ItemJutsu.JutsuEnum(5, "hiding_in_ash", 'B', 200, 80d,
			new EntityHidingInAsh.Jutsu());
	public static final ItemJutsu.JutsuEnum PHOENIXFLOWER = new ItemJutsu.JutsuEnum(6, "phoenix_flower", 'C', 150, 30d,
			new EntityNydoPhoenixFlower.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.KATON, GREATFIREBALL, GREATFLAME, GFANNIHILATION, FLAMESLICE, BARRIER, HIDINGINASH,
					PHOENIXFLOWER);
		}
	}

	/**
	 * A stream of fire (EntityFireStream) breathed ahead: everything in the cone burns and takes
	 * ninjutsu damage; reach and damage grow with the charged power.
	 */
	private static class FlameStream implements ItemJutsu.IJutsuCallback {
		private final double baseRange;
		private final double minCos;
		private final float baseDamage;
		private final float maxPower;

		FlameStream(double baseRange, double minCos, float baseDamage, float maxPower) {
			this.baseRange = baseRange;
			this.minCos = minCos;
			this.baseDamage = baseDamage;
			this.maxPower = maxPower;
		}

		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			if (entity.m_9236_().m_5776_())
				return false;
			// Power is added straight to range and damage, so GREATFLAME charged to 5 gives range
			// 15 and damage 9. The last argument casts before dividing, so power 5.7 gives 5 + 5 /
			// 2 = 7.
			return entity.m_9236_().m_7967_(new EntityFireStream(entity, this.baseRange + power, this.minCos,
					this.baseDamage + power, 5 + (int) power / 2));
		}

		@Override
		public float getBasePower() {
			return 1.0F;
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return this.maxPower;
		}
	}

	private ItemKaton() {
	}
}
