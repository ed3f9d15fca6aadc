/*
 * Defines the C1 clay explosive: explosion size 5, its own attribute values, a chase speed factor
 * of 3 and a jutsu-damage melee hit. It goes after an owner's target only when that target's
 * m_19879_ matches the id the owner stores under MARKED_TARGET_ID.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

public class EntityC1 {

	public static class EC extends ExplosiveClayBase {

		public static final String MARKED_TARGET_ID = "BakutonC1MarkedTargetId";

		public EC(EntityType<? extends EC> type, Level world) {
			super(type, world);
			this.setExplosionSize(5F);
		}

		public EC(Level world) {
			this(ModEntities.C1.get(), world);
		}

		/**
		 * The constructor that takes an owner uses a different super constructor, so it sets the
		 * explosion size again.
		 */
		public EC(LivingEntity livingBase) {
			super(ModEntities.C1.get(), livingBase);
			this.setExplosionSize(5F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			return createClayAttributes().m_22268_(Attributes.f_22276_, 14D).m_22268_(Attributes.f_22279_, 1.2D).m_22268_(Attributes.f_22280_, 1.2D);
		}

		@Override
		protected double getTargetMoveSpeedModifier() {
			return 3D;
		}

		@Override
		protected boolean isOwnerTargetAllowed(LivingEntity target) {
			LivingEntity owner = this.getOwner();
			return owner != null && owner.getPersistentData().m_128451_(MARKED_TARGET_ID) == target.m_19879_();
		}

		@Override
		public boolean m_7327_(Entity entity) {
			if (super.m_7327_(entity)) {
				entity.f_19802_ = 10;
				// f_19802_ is set to 10 before the hit; the damage is 8 plus 4 times the value
				// from m_217043_().m_188501_().
				return entity.m_6469_(ItemJutsu.causeJutsuDamage(this, this.getOwner()), 8F + this.m_217043_().m_188501_() * 4F);
			}
			return false;
		}

	}

}
