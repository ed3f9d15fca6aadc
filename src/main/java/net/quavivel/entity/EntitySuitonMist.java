/*
 * Stationary, gravity-free mist that the server removes once its age passes duration. Every 10
 * ticks it gives its caster a short effect without particles and every targetable living entity in
 * range the blinding one, renewing them before they run out. On a server level it also sprays
 * particles whose count and spread follow its radius.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Hiding in mist (suiton): a thick mist hangs where the caster stood for a while; everyone else
 * inside it is blinded, and the caster fades from view while inside.
 */
public class EntitySuitonMist extends Entity implements ItemJutsu.IJutsu {
	private LivingEntity user;
	private double radius = 8.0D;
	private int duration = 200;

	public EntitySuitonMist(EntityType<? extends EntitySuitonMist> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntitySuitonMist(LivingEntity user, float power) {
		this(ModEntities.SUITON_MIST.get(), user.m_9236_());
		this.user = user;
		// Power widens and lengthens it: power 2 gives radius 12 and 280 ticks.
		this.radius = 8.0D + power * 2.0D;
		this.duration = 200 + (int) (power * 40.0F);
		this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.SUITON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.f_19797_ > this.duration) {
			this.m_146870_();
			return;
		}
		// Runs at ages 1, 11, 21 and so on; each effect lasts 30 ticks, so it does not lapse
		// between passes while the entity stays inside.
		if (this.f_19797_ % 10 != 1)
			return;
		for (LivingEntity other : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(this.radius),
				e -> ItemJutsu.canTarget(e) || e == this.user)) {
			// The caster passes the filter even when canTarget rejects it, and gets its own effect
			// here instead of blindness.
			if (other == this.user)
				other.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 30, 0, false, false));
			else
				other.m_7292_(new MobEffectInstance(MobEffects.f_19610_, 30, 0, false, false));
		}
		// Particle count grows with the radius, 80 at the base radius of 8, spread over half the
		// radius sideways and 1.5 vertically.
		if (this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
					(int) (this.radius * 10.0D), this.radius * 0.5D, 1.5D, this.radius * 0.5D, 0.01D);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		this.radius = tag.m_128459_("radius");
		this.duration = tag.m_128451_("duration");
		// Age is restored so a reloaded mist still ends at its original time.
		this.f_19797_ = tag.m_128451_("age");
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128347_("radius", this.radius);
		tag.m_128405_("duration", this.duration);
		tag.m_128405_("age", this.f_19797_);
	}
}
