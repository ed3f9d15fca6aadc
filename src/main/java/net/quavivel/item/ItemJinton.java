package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityJintonBeam;
import net.quavivel.entity.EntityJintonCube;

/**
 * Dust release (kekkei tota): detachment of the primitive world, as a swelling cube or as a beam.
 */
public class ItemJinton {
	public static final ItemJutsu.JutsuEnum CUBE = new ItemJutsu.JutsuEnum(0, "jinton_cube", 'S', 400, 300d, new Cube());
	public static final ItemJutsu.JutsuEnum BEAM = new ItemJutsu.JutsuEnum(1, "jinton_beam", 'S', 400, 500d, new Beam());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.JINTON, CUBE, BEAM);
		}
	}

	/** The cube opens as wide as two blocks per point of power. */
	private static class Cube implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// This returns whether the level accepted the entity. False leaves chakra unpaid and
			// starts no cooldown.
			return entity.m_9236_().m_7967_(new EntityJintonCube(entity, power * 2.0F));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			// Power 8 gives a cube size of 16. Charging from power 1 takes 140 ticks at mastery.
			return 8.0F;
		}
	}

	/** The beam reaches ten blocks per point of power. */
	private static class Beam implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			return entity.m_9236_().m_7967_(new EntityJintonBeam(entity, power * 10.0F));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			// Power 6 gives a beam length of 60, reached after 100 ticks of charging at mastery.
			return 6.0F;
		}
	}

	private ItemJinton() {
	}
}
