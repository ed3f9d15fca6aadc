/*
 * Wind release: six techniques registered on one RangedItem, with only the vacuum sphere
 * implemented here. It spawns a burst of EntityFutonVacuum bullets on the server, aimed at a
 * looked-at target or along the caster's facing.
 */
package net.quavivel.item;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityFutonChakraFlow;
import net.quavivel.entity.EntityFutonGreatBreakthrough;
import net.quavivel.entity.EntityFutonVacuum;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityVacuumWave;
import net.quavivel.entity.EntityWindBlade;

/**
 * Wind release.
 */
public class ItemFuton {
	public static final ItemJutsu.JutsuEnum CHAKRAFLOW = new ItemJutsu.JutsuEnum(0, "futon_chakra_flow", 'B', 200, 5d,
			new EntityFutonChakraFlow.Jutsu());
	public static final ItemJutsu.JutsuEnum BIGBLOW = new ItemJutsu.JutsuEnum(1, "great_breakthrough", 'C', 150, 20d,
			new EntityFutonGreatBreakthrough.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum VACUUMS = new ItemJutsu.JutsuEnum(2, "vacuum_sphere", 'B', 200, 15d,
			new VacuumSphere());
	public static final ItemJutsu.JutsuEnum VACWAVE = new ItemJutsu.JutsuEnum(3, "vacuum_wave", 'A', 250, 60d,
			new EntityVacuumWave.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum WINDBLADE = new ItemJutsu.JutsuEnum(4, "wind_blade", 'A', 250, 80d,
			new EntityWindBlade.EC.Jutsu());
	public static final ItemJutsu.JutsuEnum RASENSHURIKEN = new ItemJutsu.JutsuEnum(5, "rasenshuriken", 'S', 400, 200d,
			new EntityRasenshuriken.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.FUTON, CHAKRAFLOW, BIGBLOW, VACUUMS, VACWAVE, WINDBLADE, RASENSHURIKEN);
		}
	}

	/**
	 * Compressed air bullets (EntityFutonVacuum) spat at what the caster looks at: one bullet per
	 * power, each a blow of ninjutsu damage.
	 */
	private static class VacuumSphere implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Client calls spawn nothing and return false.
			if (entity.m_9236_().m_5776_())
				return false;
			// A target within 30 blocks sets the aim; with none the bullets still fire along the
			// look direction and the jutsu still succeeds.
			LivingEntity target = ItemJutsu.lookedAtTarget(entity, 30.0D);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11705_,
					SoundSource.PLAYERS, 1.0F, 1.6F);
			// Subtracting the caster's eye position from the target's aims eye to eye, so the
			// bullets head for the target's head rather than its feet.
			Vec3 aim = target != null ? target.m_20299_(1.0F).m_82546_(entity.m_146892_()) : entity.m_20154_();
			// Power is truncated, with at least one bullet: power 3.7 gives 3, power 0.4 gives 1,
			// and the cap of 8 gives at most 8.
			int bullets = Math.max(1, (int) power);
			for (int i = 0; i < bullets; i++) {
				EntityFutonVacuum bullet = new EntityFutonVacuum(entity, 3.0F);
				bullet.shoot(aim.f_82479_, aim.f_82480_, aim.f_82481_, 1.5F, 0.0F, true);
				entity.m_9236_().m_7967_(bullet);
			}
			return true;
		}

		@Override
		public float getPowerupDelay() {
			return 10.0F;
		}

		@Override
		public float getMaxPower() {
			return 8.0F;
		}
	}

	private ItemFuton() {
	}
}
