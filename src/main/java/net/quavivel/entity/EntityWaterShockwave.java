/*
 * An entity that grows a ring from the user's position by one block per update, up to 4 plus
 * power. On each update with m_5776_ false, it gathers living entities within the current radius.
 * It skips the user, anyone ItemJutsu.canTarget rejects, and any id already in struck. Each
 * remaining entity is pushed outward, has f_19864_ set and takes 2 plus power damage. Particles
 * scale with the radius, and the entity asks for removal on the update its radius reaches the
 * maximum.
 */
package net.quavivel.entity;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Water shockwave (suiton): a ring of water bursts out of the caster and widens a block a tick;
 * everyone it reaches is thrown outwards and takes ninjutsu damage once, more with the power.
 */
public class EntityWaterShockwave extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Ids already hit, so each entity is struck at most once per wave.
	 */
	private final Set<Integer> struck = new HashSet<>();
	/**
	 * Set only by the user constructor. One built from type and level has a null user and removes
	 * itself on its first update with m_5776_ false.
	 */
	private LivingEntity user;
	private float power;

	public EntityWaterShockwave(EntityType<? extends EntityWaterShockwave> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityWaterShockwave(LivingEntity user, float power) {
		this(ModEntities.WATER_SHOCKWAVE.get(), user.m_9236_());
		this.user = user;
		this.power = power;
		this.m_6034_(user.m_20185_(), user.m_20186_(), user.m_20189_());
		user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), SoundEvents.f_12030_,
				SoundSource.PLAYERS, 2.0F, 0.6F);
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
		double maxRadius = 4.0D + this.power;
		// The radius tracks f_19797_. With power 2 the maximum is 6, reached on update 6.
		double radius = Math.min(this.f_19797_, maxRadius);
		// Removal is requested, but the hits and particles below still run on that last update.
		// Only a null user returns first.
		if (this.user == null || radius >= maxRadius)
			this.m_146870_();
		if (this.user == null)
			return;
		for (LivingEntity other : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(radius),
				e -> e != this.user && ItemJutsu.canTarget(e) && !this.struck.contains(e.m_19879_()))) {
			this.struck.add(other.m_19879_());
			// The outward push is 0.5 plus 0.2 per power horizontally, plus a fixed 0.3 up. Power
			// 2 gives 0.9.
			Vec3 push = other.m_20182_().m_82546_(this.m_20182_()).m_82541_().m_82490_(0.5D + this.power * 0.2D);
			other.m_20256_(other.m_20184_().m_82520_(push.f_82479_, 0.3D, push.f_82481_));
			other.f_19864_ = true;
			other.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), 2.0F + this.power);
		}
		// Particle count is 20 per block of radius, spread half the radius sideways.
		if (this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123769_, this.m_20185_(), this.m_20186_() + 0.5D, this.m_20189_(),
					(int) (radius * 20.0D), radius * 0.5D, 0.5D, radius * 0.5D, 0.2D);
	}

	/**
	 * No synced data and nothing saved or loaded, so user, power and struck live only in memory.
	 */
	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}
}
