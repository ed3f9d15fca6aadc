package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityFutonChakraFlow;
import net.quavivel.entity.EntityFutonGreatBreakthrough;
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
	 * Compressed air bullets spat at what the caster looks at: one bullet per power, each a blow
	 * of ninjutsu damage.
	 */
	private static class VacuumSphere implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			if (entity.m_9236_().m_5776_())
				return false;
			LivingEntity target = ItemJutsu.lookedAtTarget(entity, 30.0D);
			entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), SoundEvents.f_11705_,
					SoundSource.PLAYERS, 1.0F, 1.6F);
			if (entity.m_9236_() instanceof ServerLevel level) {
				Vec3 eyes = entity.m_146892_();
				Vec3 look = entity.m_20154_();
				for (int i = 1; i < 30; i += 2) {
					Vec3 at = eyes.m_82549_(look.m_82490_(i));
					level.m_8767_(ParticleTypes.f_123796_, at.f_82479_, at.f_82480_, at.f_82481_, 2, 0.1D, 0.1D, 0.1D, 0.0D);
				}
			}
			if (target == null)
				return true;
			int bullets = Math.max(1, (int) power);
			for (int i = 0; i < bullets; i++) {
				target.f_19802_ = 0;
				target.m_6469_(ItemJutsu.causeJutsuDamage(entity, entity), 3.0F);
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
