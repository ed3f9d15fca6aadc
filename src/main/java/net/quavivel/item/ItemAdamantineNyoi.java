package net.quavivel.item;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The adamantine staff of the Monkey King.
 */
public class ItemAdamantineNyoi {
	/**
	 * The staff thrust out and lengthening along its wielder's aim: it grows a block a tick up to
	 * its full length, striking what the tip reaches, then pulls back.
	 */
	public static class EntityExtend extends ItemJutsu.SizedJutsuEntity {
		private float maxLength = 30.0F;

		public EntityExtend(EntityType<? extends EntityExtend> type, Level level) {
			super(type, level);
		}

		public EntityExtend(EntityType<? extends EntityExtend> type, LivingEntity owner, float maxLength) {
			this(type, owner.m_9236_());
			this.owner = owner;
			this.maxLength = maxLength;
			this.setSize(0.0F);
		}

		public float getLength() {
			return this.getSize();
		}

		@Override
		protected void tickServer(LivingEntity owner) {
			this.m_7678_(owner.m_20185_(), owner.m_20188_() - 0.3D, owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
			float length = this.getLength();
			if (length >= this.maxLength) {
				this.m_146870_();
				return;
			}
			this.setSize(length + 1.0F);
			Vec3 tip = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(length + 1.0F));
			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
					new net.minecraft.world.phys.AABB(tip, tip).m_82400_(0.75D), e -> e != owner && ItemJutsu.canTarget(e))) {
				target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 12.0F);
				target.m_20256_(target.m_20184_().m_82549_(owner.m_20154_().m_82490_(1.5D)));
			}
		}
	}

	private ItemAdamantineNyoi() {
	}
}
