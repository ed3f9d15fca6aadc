/*
 * A floating entity placed 8 blocks above a point the caster looks at, up to 30 blocks away. Each
 * update on a ServerLevel, it emits cloud particles. Every 20 updates it picks one living entity
 * at random from a box below it, excluding the user and any that fail ItemJutsu.canTarget, and
 * damages it with a jutsu damage source. It draws a particle column up to itself, and it removes
 * itself after DURATION or once the user is null or fails m_6084_().
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Storm cloud (ranton): a dark cloud gathers above the caster's foes and for ten seconds lets a
 * bolt fall each second on one of those below it.
 */
public class EntityRantonCloud extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Strikes come at ages 20, 40 … 200, ten in all. At age 201 the entity removes itself.
	 */
	private static final int DURATION = 200;
	/**
	 * Horizontal reach of the strike box; 0.4 of it sets the particle spread.
	 */
	private static final double RADIUS = 8.0D;
	private LivingEntity user;
	/**
	 * 6 applies only to entities made by the type constructor. Jutsu gives 4 + 2 × power, so the
	 * maximum power of 5 gives 14.
	 */
	private float damage = 6.0F;

	public EntityRantonCloud(EntityType<? extends EntityRantonCloud> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	public EntityRantonCloud(LivingEntity user, double x, double y, double z, float power) {
		this(ModEntities.RANTON_CLOUD.get(), user.m_9236_());
		this.user = user;
		this.damage = 4.0F + power * 2.0F;
		// Raised 8 blocks above the aimed point.
		this.m_6034_(x, y + 8.0D, z);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.RANTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Nothing happens on a non-server level, not even particles.
		if (!(this.m_9236_() instanceof ServerLevel level))
			return;
		// user is not saved, so a reloaded cloud removes itself at once.
		if (this.user == null || !this.user.m_6084_() || this.f_19797_ > DURATION) {
			this.m_146870_();
			return;
		}
		level.m_8767_(ParticleTypes.f_123755_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 10, RADIUS * 0.4D, 0.3D,
				RADIUS * 0.4D, 0.0D);
		if (this.f_19797_ % 20 != 0)
			return;
		// The box is widened by 8 horizontally and 12 vertically. Only entities whose position is
		// lower than the cloud's count, so anyone above it is spared.
		java.util.List<LivingEntity> below = level.m_6443_(LivingEntity.class, this.m_20191_().m_82377_(RADIUS, 12.0D, RADIUS),
				e -> e != this.user && e.m_20186_() < this.m_20186_() && ItemJutsu.canTarget(e));
		if (below.isEmpty())
			return;
		// One uniform random pick per strike; an empty box skips this strike only.
		LivingEntity struck = below.get(this.f_19796_.m_188503_(below.size()));
		struck.f_19802_ = 0;
		struck.m_6469_(ItemJutsu.causeJutsuDamage(this, this.user), this.damage);
		// A column of particles every 0.5 blocks from the struck entity up to the cloud: a gap of
		// 8 gives 16 puffs.
		for (double y = struck.m_20186_(); y < this.m_20186_(); y += 0.5D)
			level.m_8767_(ParticleTypes.f_123810_, struck.m_20185_(), y, struck.m_20189_(), 2, 0.1D, 0.1D, 0.1D, 0.0D);
	}

	@Override
	protected void m_8097_() {
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
	}

	/** Gathers the cloud over where the caster looks, at most 30 blocks away. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// The location of whatever objectEntityLookingAt reports within 30 blocks.
			net.minecraft.world.phys.Vec3 at = net.quavivel.procedure.ProcedureUtils.objectEntityLookingAt(entity, 30.0D).m_82450_();
			return entity.m_9236_().m_7967_(new EntityRantonCloud(entity, at.f_82479_, at.f_82480_, at.f_82481_, power));
		}

		@Override
		public float getPowerupDelay() {
			// Passed on as the power-up delay for this jutsu.
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			// With this cap, damage reaches at most 4 + 2 × 5 = 14.
			return 5.0F;
		}
	}
}
