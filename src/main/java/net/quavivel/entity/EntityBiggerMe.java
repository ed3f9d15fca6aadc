package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Bigger me (multi-size, yoton): a giant double of the caster, several times its size and
 * strength, that fights at its side for half a minute.
 */
public class EntityBiggerMe extends EntityClone.Base {
	/**
	 * 600 ticks is the half minute the double lasts.
	 */
	private static final int LIFE = 600;

	public EntityBiggerMe(EntityType<? extends EntityBiggerMe> type, Level level) {
		super(type, level);
	}

	public EntityBiggerMe(LivingEntity summoner, float scale) {
		super(ModEntities.BIGGER_ME.get(), summoner);
		this.setScale(scale);
		// Attack and health scale with size: power 4 gives scale 6, with 18 attack and 120 health.
		this.m_21051_(Attributes.f_22281_).m_22100_(3.0D * scale);
		this.m_21051_(Attributes.f_22276_).m_22100_(20.0D * scale);
		// Health is filled after the maximum is raised, so the double starts at full health.
		this.m_21153_(this.m_21233_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.YOTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (!this.m_9236_().m_5776_() && this.f_19797_ > LIFE)
			this.m_146870_();
	}

	/** Calls up the double; the more power, the bigger it is. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Even with no charge the double is twice the caster's size.
			return entity.m_9236_().m_7967_(new EntityBiggerMe(entity, 2.0F + power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 4.0F;
		}
	}
}
