package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityBigFireball;
import net.quavivel.entity.EntityFlameFormation;
import net.quavivel.entity.EntityFlameSlice;
import net.quavivel.entity.EntityHidingInAsh;
import net.quavivel.entity.EntityNydoPhoenixFlower;

/**
 * Fire release.
 */
public class ItemKaton {
	public static final ItemJutsu.JutsuEnum GREATFIREBALL = new ItemJutsu.JutsuEnum(0, "greatfireball", 'C', 150, 50d,
			new EntityBigFireball.Jutsu());
	public static final ItemJutsu.JutsuEnum GREATFLAME = new ItemJutsu.JutsuEnum(1, "great_flame", 'B', 200, 25d,
			new FlameStream(10.0D, 0.8D, 4.0F, 10.0F));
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
	 * A stream of fire breathed ahead: everything in the cone burns and takes ninjutsu damage;
	 * reach and damage grow with the charged power.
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
			double range = this.baseRange + power;
			for (LivingEntity target : ItemJutsu.targetsInCone(entity, range, this.minCos)) {
				target.m_20254_(5 + (int) power / 2);
				target.m_6469_(ItemJutsu.causeJutsuDamage(entity, entity), this.baseDamage + power);
			}
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11705_,
					SoundSource.PLAYERS, 2.0F, 0.8F);
			if (entity.m_9236_() instanceof ServerLevel level) {
				Vec3 eyes = entity.m_146892_();
				Vec3 look = entity.m_20154_();
				for (int i = 1; i <= (int) range; i++) {
					Vec3 at = eyes.m_82549_(look.m_82490_(i));
					level.m_8767_(ParticleTypes.f_123744_, at.f_82479_, at.f_82480_, at.f_82481_, 4 + i / 2,
							i * 0.08D, i * 0.08D, i * 0.08D, 0.02D);
				}
			}
			return true;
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
