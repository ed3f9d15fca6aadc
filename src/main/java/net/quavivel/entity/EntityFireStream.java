/*
 * A brief emitter that turns a cone of fire into projectiles. On each server tick it lasts, it
 * moves to a point just ahead of the user's eyes and launches four EntityFireParticle flames along
 * the user's look, scattered by the spread worked out from the cone. Each flame lives for the
 * range in ticks and leaves a flame particle every tick. When it hits an entity other than its
 * shooter or another flame, it sets that entity on fire and damages it, and any hit removes the
 * flame. None of the emitter's fields are saved.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * A stream of fire (katon) breathed from the caster's mouth for half a second: it keeps spraying
 * flames along the caster's look, in a cone as wide as the jutsu makes it; each flame burns and
 * hurts what it touches and dies out at the stream's reach.
 */
public class EntityFireStream extends Entity implements ItemJutsu.IJutsu {
	private static final int DURATION = 10;
	private static final int FLAMES_PER_TICK = 4;
	private LivingEntity user;
	private double range = 10.0D;
	private float spread = 20.0F;
	private float damage = 4.0F;
	private int fireSeconds = 5;

	public EntityFireStream(EntityType<? extends EntityFireStream> type, Level level) {
		super(type, level);
		this.f_19794_ = true;
		this.m_20242_(true);
	}

	/** minCos is the cosine of the cone's half angle: the smaller, the wider the stream. */
	public EntityFireStream(LivingEntity user, double range, double minCos, float damage, int fireSeconds) {
		this(ModEntities.FIRESTREAM.get(), user.m_9236_());
		this.user = user;
		this.range = range;
		// Turns the cone's cosine into the inaccuracy given to shoot: minCos 0.8 gives spread 20,
		// and minCos 1 gives 0, a straight line.
		this.spread = (float) ((1.0D - minCos) * 100.0D);
		this.damage = damage;
		this.fireSeconds = fireSeconds;
		// Starts at the user's position and rotation; the sound plays once, when the stream is
		// created.
		this.m_20359_(user);
		user.m_9236_().m_6263_(null, user.m_20185_(), user.m_20186_(), user.m_20189_(), SoundEvents.f_11705_,
				SoundSource.PLAYERS, 2.0F, 0.8F);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.KATON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		// user is set only by the five-argument constructor, so a stream built any other way ends
		// on its first server tick.
		if (this.user == null || !this.user.m_6084_() || this.f_19797_ > DURATION) {
			this.m_146870_();
			return;
		}
		Vec3 look = this.user.m_20252_(1.0F);
		// The mouth point sits 0.6 blocks ahead of the eyes along the look and is read again every
		// tick, so the stream follows the user's aim.
		Vec3 mouth = this.user.m_20299_(1.0F).m_82549_(look.m_82490_(0.6D));
		this.m_6034_(mouth.f_82479_, mouth.f_82480_, mouth.f_82481_);
		for (int i = 0; i < FLAMES_PER_TICK; i++) {
			// The range, cast to int, becomes each flame's life in ticks, so 10.5 gives 10; at
			// speed 1.0 the reach comes out close to range blocks.
			EntityFireParticle flame = new EntityFireParticle(this.user, this.damage, this.fireSeconds, (int) this.range);
			// Flames start 0.2 below the mouth point.
			flame.m_6034_(mouth.f_82479_, mouth.f_82480_ - 0.2D, mouth.f_82481_);
			flame.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.0F, this.spread, false);
			this.m_9236_().m_7967_(flame);
		}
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

	/** One flame of the stream: it flies a block a tick until the stream's reach. */
	public static class EntityFireParticle extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private float damage = 4.0F;
		private int fireSeconds = 5;
		private int life = 10;

		public EntityFireParticle(EntityType<? extends EntityFireParticle> type, Level level) {
			super(type, level);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
		}

		public EntityFireParticle(LivingEntity shooter, float damage, int fireSeconds, int life) {
			super(ModEntities.FIREPARTICLE.get(), shooter);
			this.setOGSize(0.5F, 0.5F);
			this.m_20242_(true);
			this.damage = damage;
			this.fireSeconds = fireSeconds;
			this.life = life;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KATON;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (this.m_9236_().m_5776_())
				return;
			// Once past its life in ticks the flame is discarded; until then it sends one flame
			// particle a tick, with small offsets, to the clients.
			if (this.getTicksAlive() > this.life)
				this.m_146870_();
			else if (this.m_9236_() instanceof ServerLevel level)
				level.m_8767_(ParticleTypes.f_123744_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 1,
						0.1D, 0.1D, 0.1D, 0.02D);
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				// Ignores the shooter and other flames, so the four flames of one tick don't put
				// each other out.
				if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityFireParticle)
					return;
				hit.m_82443_().m_20254_(this.fireSeconds);
				hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
			}
			// Any block or entity hit ends the flame.
			this.m_146870_();
		}
	}
}
