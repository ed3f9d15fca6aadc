package net.quavivel.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;

/**
 * The adamantine staff of the Monkey King.
 */
public class ItemAdamantineNyoi {
	/**
	 * The staff thrust out and lengthening along its wielder's aim: it grows a block a tick up to
	 * its full length, striking what the tip reaches, then pulls back.
	 */
	public static class EntityExtend extends ItemJutsu.SizedJutsuEntity {
		/**
		 * Set by the owner-taking constructor. One made from type and level alone stops at 30.
		 */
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
			// Placed on the owner again each tick, so the staff follows their aim.
			this.m_7678_(owner.m_20185_(), owner.m_20188_() - 0.3D, owner.m_20189_(), owner.m_146908_(), owner.m_146909_());
			float length = this.getLength();
			// A maxLength of 30 gives 30 growing ticks, then removal on the next.
			if (length >= this.maxLength) {
				this.m_146870_();
				return;
			}
			this.setSize(length + 1.0F);
			Vec3 tip = owner.m_146892_().m_82549_(owner.m_20154_().m_82490_(length + 1.0F));
			for (LivingEntity target : this.m_9236_().m_6443_(LivingEntity.class,
					new net.minecraft.world.phys.AABB(tip, tip).m_82400_(0.75D), e -> e != owner && ItemJutsu.canTarget(e))) {
				target.m_6469_(ItemJutsu.causeJutsuDamage(this, owner), 12.0F);
				// Knock-back along the owner's look, 1.5 a tick, added to the target's current
				// motion.
				target.m_20256_(target.m_20184_().m_82549_(owner.m_20154_().m_82490_(1.5D)));
			}
		}
	}

	/**
	 * The staff itself: it strikes like a plain weapon, and used it thrusts out to thirty blocks,
	 * then rests two seconds.
	 */
	public static class RangedItem extends ItemLegacyWeapon {
		public RangedItem() {
			super(ItemLegacyWeapon.Kind.BASIC);
		}

		@Override
		public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
			if (!level.m_5776_()) {
				level.m_7967_(new EntityExtend(ModEntities.ADAMANTINE_NYOI_EXTEND.get(), player, 30.0F));
				player.m_36335_().m_41524_(this, 40);
			}
			return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
		}
	}

	private ItemAdamantineNyoi() {
	}
}
