/*
 * Gives scorch release its one technique, the scorch ball, on a ranged jutsu item, and defines the
 * ball entity it spawns. A cast builds an EntityScorchBall sized by the charged power and adds it
 * to the world. From then on, the ball's server tick steers it along its owner's current look and
 * hurts nearby targets until LIFETIME ticks have passed.
 */
package net.quavivel.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Scorch release.
 */
public class ItemShakuton {
	public static final ItemJutsu.JutsuEnum SCORCHBALL = new ItemJutsu.JutsuEnum(0, "scorch_ball", 'A', 250, 200d,
			new ScorchBallJutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.SHAKUTON, SCORCHBALL);
		}
	}

	/** One scorch ball over the caster's head, a block across per point of power. */
	private static class ScorchBallJutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			// The charged power becomes the ball's size, so a full 5-point charge gives size 5.
			// The result is whatever adding the entity to the level reports.
			return entity.m_9236_().m_7967_(new EntityScorchBall(ModEntities.SCORCH_ORB.get(), entity, power));
		}

		@Override
		public float getPowerupDelay() {
			return 20.0F;
		}

		@Override
		public float getMaxPower() {
			// Power is capped at 5, so the ball's size never exceeds 5.
			return 5.0F;
		}
	}

	/**
	 * A ball of scorching steam that drifts where its caster looks and dries out whatever it
	 * touches: ninjutsu damage and fire every half second, until its time runs out.
	 */
	public static class EntityScorchBall extends ItemJutsu.SizedJutsuEntity {
		/**
		 * The ball removes itself once its tick count passes this; 400 ticks is twenty seconds at
		 * twenty ticks a second.
		 */
		private static final int LIFETIME = 400;

		public EntityScorchBall(EntityType<? extends EntityScorchBall> type, Level level) {
			super(type, level);
		}

		public EntityScorchBall(EntityType<? extends EntityScorchBall> type, LivingEntity owner, float scale) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.setSize(scale);
			// Starts one block above the owner's eye height.
			this.m_6034_(owner.m_20185_(), owner.m_20188_() + 1.0D, owner.m_20189_());
		}

		public float getEntityScale() {
			return this.getSize();
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			if (this.f_19797_ > LIFETIME) {
				this.m_146870_();
				return;
			}
			// Velocity is rebuilt from the owner's look every tick, so turning steers the ball at
			// 0.3 blocks per tick. The position is then moved by that velocity directly.
			this.m_20256_(owner.m_20154_().m_82490_(0.3D));
			this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_, this.m_20186_() + this.m_20184_().f_82480_,
					this.m_20189_() + this.m_20184_().f_82481_);
			// Every tenth tick, each target other than the owner within half the ball's size
			// around its box burns and takes 2 damage per unit of size. For example, size 5
			// reaches 2.5 blocks and deals 10.
			if (this.f_19797_ % 10 == 0) {
				for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
						this.m_20191_().m_82400_(this.getEntityScale() * 0.5D), e -> e != owner && ItemJutsu.canTarget(e))) {
					target.m_20254_(2);
					target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 2.0F * this.getEntityScale());
				}
			}
		}
	}

	private ItemShakuton() {
	}
}
