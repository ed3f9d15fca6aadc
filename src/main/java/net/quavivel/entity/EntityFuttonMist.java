/*
 * A lingering cloud placed half its radius ahead of the caster, using only the horizontal parts of
 * the look, at the caster's feet height. On the server it ends after DURATION and hurts everything
 * in its sphere every 10th count. Each one also gets an effect. Particles appear every 5th count,
 * with count and spread growing with the radius. Jutsu sets the radius to 2 plus power, so power 8
 * gives radius 10.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Boil release, skilled mist technique: a corrosive steam spreads from the caster's mouth and
 * settles where it is breathed out, burning and weakening every other creature inside it.
 */
public class EntityFuttonMist extends ItemJutsu.SizedJutsuEntity implements ItemJutsu.IJutsu {
	private static final int DURATION = 200;

	public EntityFuttonMist(EntityType<? extends EntityFuttonMist> type, Level level) {
		super(type, level);
	}

	public EntityFuttonMist(LivingEntity caster, float radius) {
		this(ModEntities.FUTTON_MIST.get(), caster.m_9236_());
		this.owner = caster;
		this.setSize(radius);
		// With radius 4, looking due +x, the cloud is centred 2 blocks ahead; the look's y is
		// ignored.
		this.m_6034_(caster.m_20185_() + caster.m_20154_().f_82479_ * radius * 0.5D, caster.m_20186_(),
				caster.m_20189_() + caster.m_20154_().f_82481_ * radius * 0.5D);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.FUTTON;
	}

	@Override
	protected void tickServer(LivingEntity owner) {
		if (this.f_19797_ > DURATION) {
			this.m_146870_();
			return;
		}
		double radius = this.getSize();
		// With DURATION 200 this gives about 20 pulses over its life.
		if (this.f_19797_ % 10 == 0) {
			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
					e -> e != owner && ItemJutsu.canTarget(e) && e.m_20280_(this) <= radius * radius)) {
				target.f_19802_ = 0;
				target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 2.0F);
				// Lasts 60 counts at amplifier 1, longer than the 10-count gap, so it stays on
				// while the target remains inside.
				target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 1, false, false));
			}
		}
		// The particle count is (int)(radius * 6), so radius 4 gives 24.
		if (this.f_19797_ % 5 == 0 && this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
					(int) (radius * 6.0D), radius * 0.5D, 1.0D, radius * 0.5D, 0.01D);
	}

	/** The mist is wider with more power: two blocks across per point. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// Clients return false without spawning.
			if (entity.m_9236_().m_5776_())
				return false;
			return entity.m_9236_().m_7967_(new EntityFuttonMist(entity, 2.0F + power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			return 8.0F;
		}
	}
}
