/*
 * Fires a small bone projectile along the caster's look direction, which deals 8 damage to the
 * first entity it hits, or sprays block particles at a non-entity impact. Jutsu.createJutsu plays
 * a crack sound, builds the projectile one block ahead and 1.4 up, and launches it at speed 1.2
 * with spread 0.05. onImpact does all its work only where m_5776_ is false, then plays the impact
 * sound and removes the projectile. m_8119_ also removes it once getTicksAlive passes MAX_LIFE.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemJutsu;

public class EntityFingerBone {
	public static class EC extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		private static final float DAMAGE = 8.0f;
		private static final int MAX_LIFE = 100;

		public EC(EntityType<? extends EC> type, Level world) {
			super(type, world);
			this.setOGSize(0.2f, 0.2f);
			this.setEntityScale(0.4f);
			// The same size, scale and m_20242_ setup is repeated in both constructors because the
			// owner constructor calls a different parent constructor.
			this.m_20242_(true);
		}

		public EC(Level world) {
			this(ModEntities.FINGER_BONE.get(), world);
		}

		public EC(LivingEntity entity) {
			super(ModEntities.FINGER_BONE.get(), entity);
			this.setOGSize(0.2f, 0.2f);
			this.setEntityScale(0.4f);
			this.m_20242_(true);
		}

		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.SHIKOTSUMYAKU;
		}

		@Override
		public void shoot(double x, double y, double z, float speed, float spread, boolean adjustSpawn) {
			super.shoot(x, y, z, speed, spread, adjustSpawn);
			// After the parent aims the shot, 90 is added to the m_146909_ value and copied into
			// f_19860_, so both hold the same value.
			this.m_146926_(Mth.m_14177_(this.m_146909_() + 90.0f));
			this.f_19860_ = this.m_146909_();
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > MAX_LIFE)
				this.m_146870_();
		}

		@Override
		protected void checkOnGround() {
		}

		@Override
		public void renderParticles() {
		}

		@Override
		protected void onImpact(HitResult result) {
			if (this.m_9236_().m_5776_())
				return;
			if (result instanceof EntityHitResult hitResult) {
				Entity hit = hitResult.m_82443_();
				// Hits on the shooter or on another finger bone return before removal, so the
				// projectile keeps flying through them.
				if (hit == this.shootingEntity || hit instanceof EC)
					return;
				hit.f_19802_ = 10;
				hit.m_6469_(ItemJutsu.causeJutsuDamage((Entity) this, (Entity) this.shootingEntity), DAMAGE);
			} else if (this.m_9236_() instanceof ServerLevel server) {
				Vec3 loc = result.m_82450_();
				server.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
						Blocks.f_50453_.m_49966_()), loc.f_82479_, loc.f_82480_, loc.f_82481_, 4, 0.0, 0.0, 0.0, 0.15);
			}
			this.m_9236_().m_6263_((Player) null, result.m_82450_().f_82479_, result.m_82450_().f_82480_,
					result.m_82450_().f_82481_, ModSounds.BULLET_IMPACT.get(), SoundSource.NEUTRAL, 1.0f,
					0.4f + this.f_19796_.m_188501_() * 0.6f);
			this.m_146870_();
		}

		public static class Jutsu implements ItemJutsu.IJutsuCallback {
			public boolean createJutsu(ItemStack itemstack, LivingEntity entity, float power) {
				Level level = entity.m_9236_();
				level.m_6263_((Player) null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
						ModSounds.BONECRACK.get(), SoundSource.PLAYERS, 0.5f,
						entity.m_217043_().m_188501_() * 0.6f + 0.6f);
				Vec3 look = entity.m_20252_(1.0f);
				// Spawns one look-vector length ahead of the caster's position and 1.4 above it,
				// so it starts in front of the body.
				Vec3 start = entity.m_20182_().m_82549_(look).m_82520_(0.0, 1.4, 0.0);
				EC bullet = new EC(entity);
				bullet.m_6034_(start.f_82479_, start.f_82480_, start.f_82481_);
				bullet.m_20256_(look.m_82490_(0.1));
				bullet.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.2f, 0.05f, true);
				level.m_7967_((Entity) bullet);
				// Always reports success, because no target is needed.
				return true;
			}
		}
	}

	private EntityFingerBone() {
	}
}
