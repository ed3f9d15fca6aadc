/*
 * Defines the C2 clay explosive, a mount with explosion size 12 that carries up to two riders. A
 * server-side interaction seats the player and raises the remaining life to 10000, and m_8119_
 * cuts it back to 400 once the mount is empty. While a player is in front, m_7023_ steers and
 * lifts it from that player's rotation and inputs.
 */
package net.quavivel.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityC2 {

	public static class EC extends ExplosiveClayBase {

		public EC(EntityType<? extends EC> type, Level world) {
			super(type, world);
			this.setExplosionSize(12F);
		}

		public EC(Level world) {
			this(ModEntities.C2.get(), world);
		}

		public EC(LivingEntity livingBase) {
			super(ModEntities.C2.get(), livingBase);
			this.setExplosionSize(12F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return createClayAttributes().m_22268_(Attributes.f_22276_, 40D).m_22268_(Attributes.f_22280_, 0.4D);
		}

		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			if (!this.m_9236_().m_5776_()) {
				// Seats the player and sets a long remaining life while ridden; SUCCESS is
				// returned on both sides.
				player.m_7998_(this, false);
				this.setRemainingLife(10000);
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.SUCCESS;
		}

		@Override
		protected boolean m_7310_(Entity entity) {
			// With one rider, a Player may join only if that rider is a Player, while others
			// always may; zero riders allows anyone and two allows no one.
			if (this.m_20197_().size() == 1) {
				return !(entity instanceof Player) || this.m_20197_().get(0) instanceof Player;
			}
			return this.m_20197_().size() < 2;
		}

		public double m_6048_() {
			return this.m_20206_() - 0.35F;
		}

		@Override
		public LivingEntity m_6688_() {
			Entity passenger = this.m_20197_().isEmpty() ? null : this.m_20197_().get(0);
			return passenger instanceof LivingEntity ? (LivingEntity) passenger : null;
		}

		public void m_19956_(Entity passenger, MoveFunction callback) {
			// Seat 0 sits 0.4 forward and seat 1 sits 0.5 back; larger indexes reuse the last
			// seat, and the offset is rotated by the yaw converted from degrees to radians.
			Vec3[] avec3d = {new Vec3(0, 0, 0.4), new Vec3(0, 0, -0.5)};
			if (this.m_20363_(passenger)) {
				int i = Math.max(0, this.m_20197_().indexOf(passenger));
				Vec3 vec3d = avec3d[Math.min(i, avec3d.length-1)].m_82524_(-this.m_146908_() * 0.017453292F);
				callback.m_20372_(passenger, this.m_20185_() + vec3d.f_82479_, this.m_20186_() + this.m_6048_() + passenger.m_6049_(), this.m_20189_() + vec3d.f_82481_);
			}
		}

		public boolean canRiderInteract() {
			return true;
		}

		@Override
		public void m_7023_(Vec3 motionIn) {
			if (this.m_20160_() && this.m_6688_() instanceof Player player) {
				this.m_146922_(player.m_146908_());
				this.f_19859_ = this.m_146908_();
				this.m_146926_(player.m_146909_());
				this.m_19915_(this.m_146908_(), this.m_146909_());
				this.m_7910_((float) this.m_21133_(Attributes.f_22280_));
				float speed;
				// With no forward input the mount keeps motionIn's z on the ground and glides at
				// 0.4 in the air; forward input is clamped at 0, so it never reverses.
				if (player.f_20902_ == 0)
					if (this.m_20096_())
						speed = motionIn.f_82481_ == 0 ? 0 : (float) motionIn.f_82481_;
					else
						speed = 0.4F;
				else
					speed = Math.max(player.f_20902_, 0F);
				// Vertical speed is -pitch * 0.01, so looking up 30 degrees (pitch -30) gives 0.3
				// upward while moving.
				if ((!this.m_20096_() || player.m_146909_() < 0F) && speed > 0F) {
					Vec3 motion = this.m_20184_();
					this.m_20334_(motion.f_82479_, -player.m_146909_() * 0.01, motion.f_82481_);
				}
				super.m_7023_(new Vec3(player.f_20900_, 0, speed));
			} else {
				super.m_7023_(motionIn);
			}
		}

		@Override
		public boolean m_7327_(Entity entity) {
			if (super.m_7327_(entity)) {
				entity.f_19802_ = 10;
				// f_19802_ is set to 10 first; the damage is 50 plus 10 times the m_188501_ value.
				return entity.m_6469_(ItemJutsu.causeJutsuDamage(this, this.getOwner()), 50F + this.m_217043_().m_188501_() * 10F);
			}
			return false;
		}

		@Override
		public void m_8119_() {
			super.m_8119_();
			// A ridden mount drops its target; an empty one has any life above 400 cut to 400,
			// undoing the 10000 set when mounted.
			if (this.m_20160_())
				this.m_6710_(null);
			if (!this.m_20160_() && this.getRemainingLife() > 400)
				this.setRemainingLife(400);
		}

	}


}
