/*
 * Binds lava chakra mode to a ranged jutsu item and defines a magma ball that is moved directly on
 * each server tick. The ball falls under its own gravity, and it burns and damages the targets it
 * touches. After any hit, on entering a non-empty block, or after 200 ticks, it places lava at an
 * empty spot and removes itself.
 */
package net.quavivel.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.quavivel.entity.EntityLavaChakraMode;

/**
 * Lava release.
 */
public class ItemYooton {
	public static final ItemJutsu.JutsuEnum CHAKRAMODE = new ItemJutsu.JutsuEnum(0, "lava_chakra_mode", 'S', 400, 10d,
			new EntityLavaChakraMode.EC.Jutsu());

	public static class RangedItem extends ItemJutsu.Base {
		public RangedItem() {
			super(ItemJutsu.JutsuEnum.Type.YOOTON, CHAKRAMODE);
		}
	}

	/**
	 * A ball of magma thrown in an arc: it burns and hurts what it hits and leaves lava where it
	 * lands.
	 */
	public static class EntityMagmaBall extends ItemJutsu.SizedJutsuEntity {
		public EntityMagmaBall(EntityType<? extends EntityMagmaBall> type, Level level) {
			super(type, level);
		}

		public EntityMagmaBall(EntityType<? extends EntityMagmaBall> type, LivingEntity owner, float scale) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.setSize(scale);
			this.m_6034_(owner.m_20185_(), owner.m_20188_(), owner.m_20189_());
			// Launched at 1.2 blocks per tick along the owner's look.
			this.m_20256_(owner.m_20154_().m_82490_(1.2D));
		}

		public float getEntityScale() {
			return this.getSize();
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			// Gravity: 0.04 is taken off the vertical speed every tick before the move.
			this.m_20256_(this.m_20184_().m_82520_(0.0D, -0.04D, 0.0D));
			// The block from before the move, kept as the fallback lava spot for when the ball
			// ends up inside a filled block.
			BlockPos prev = this.m_20183_();
			this.m_6034_(this.m_20185_() + this.m_20184_().f_82479_, this.m_20186_() + this.m_20184_().f_82480_,
					this.m_20189_() + this.m_20184_().f_82481_);
			boolean hit = false;
			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(0.5D),
					e -> e != owner && ItemJutsu.canTarget(e))) {
				target.m_20254_(8);
				// Each target within half a block of the box burns and takes 6 damage per unit of
				// size; for example, size 2 deals 12.
				target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 6.0F * this.getEntityScale());
				hit = true;
			}
			BlockPos pos = this.m_20183_();
			if (hit || !this.m_9236_().m_46859_(pos) || this.f_19797_ > 200) {
				// Lava goes where the ball is if that block is empty, otherwise where it was a
				// tick ago. It is placed only if that spot is empty too, so no block is replaced.
				BlockPos lavaPos = this.m_9236_().m_46859_(pos) ? pos : prev;
				if (this.m_9236_().m_46859_(lavaPos))
					this.m_9236_().m_7731_(lavaPos, Blocks.f_49991_.m_49966_(), 3);
				this.m_146870_();
			}
		}
	}

	private ItemYooton() {
	}
}
