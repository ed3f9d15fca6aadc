/*
 * Doton field entity that sits where its caster stood, without gravity or physics. Every 10 ticks
 * on the server it slows, weakens and pushes down each grounded, targetable living thing in range
 * except the caster, and it puffs particles. It removes itself once its age passes its duration.
 * Radius and duration grow with power and are saved together with the age, so a reload resumes the
 * countdown.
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
 * Swamp pit (doton): the ground around the caster turns to swamp for a while; everyone else
 * standing in it is slowed, weakened and dragged down.
 */
public class EntitySwampPit extends Entity implements ItemJutsu.IJutsu {
	private LivingEntity user;
	private double radius = 3.0D;
	private int duration = 100;

	public EntitySwampPit(EntityType<? extends EntitySwampPit> type, Level level) {
		super(type, level);
		// With no physics and no gravity, the pit stays exactly at the caster's position.
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntitySwampPit(LivingEntity user, float power) {
		this(ModEntities.SWAMP_PIT.get(), user.m_9236_());
		this.user = user;
		// Power 1.5, for example, gives a radius of 3 + 3 = 6 and a duration of 100 + 60 = 160
		// ticks.
		this.radius = 3.0D + power * 2.0D;
		this.duration = 100 + (int) (power * 40.0F);
		this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.DOTON;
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
		// Effects run on ticks 1, 11, 21 and so on. Each effect lasts 22 ticks, so it overlaps the
		// 10-tick gap and never lapses while a target stays inside.
		if (this.f_19797_ % 10 != 1)
			return;
		// The area is a box grown by the radius horizontally and 1 vertically, so it is square,
		// not round. Only entities on the ground are caught.
		for (LivingEntity other : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82377_(this.radius, 1.0D, this.radius),
				e -> e != this.user && e.m_20096_() && ItemJutsu.canTarget(e))) {
			// Amplifier 4 is Slowness V and amplifier 2 is Weakness III, both with their particles
			// hidden. Each pulse also adds −0.5 to the vertical velocity.
			other.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 22, 4, false, false));
			other.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 22, 2, false, false));
			other.m_20256_(other.m_20184_().m_82520_(0.0D, -0.5D, 0.0D));
		}
		// The particle count and spread grow with the radius, e.g. 120 particles spread 3 blocks
		// for a radius of 6.
		if (this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123762_, this.m_20185_(), this.m_20186_() + 0.1D, this.m_20189_(),
					(int) (this.radius * 20.0D), this.radius * 0.5D, 0.1D, this.radius * 0.5D, 0.0D);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		// Keys missing from the tag read as 0, which gives a zero radius and duration, so the pit
		// is removed on its next server tick.
		this.radius = tag.m_128459_("radius");
		this.duration = tag.m_128451_("duration");
		this.f_19797_ = tag.m_128451_("age");
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		tag.m_128347_("radius", this.radius);
		tag.m_128405_("duration", this.duration);
		tag.m_128405_("age", this.f_19797_);
	}
}
