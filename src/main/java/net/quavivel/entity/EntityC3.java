/*
 * A clay explosive whose explosion size is set to 30 in both constructors, so one loaded from the
 * world blasts as hard as one spawned for its owner.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * C3: Deidara's great clay doll, dropped on the enemy; its blast levels a village.
 */
public class EntityC3 {
	private EntityC3() {
	}

	public static class EC extends ExplosiveClayBase {
		public EC(EntityType<? extends EC> type, Level level) {
			super(type, level);
			this.setExplosionSize(30.0F);
		}

		public EC(LivingEntity owner) {
			super(ModEntities.C3.get(), owner);
			this.setExplosionSize(30.0F);
		}

		public static AttributeSupplier.Builder createAttributes() {
			// Adds one attribute at 60 on top of the shared clay attributes.
			return createClayAttributes().m_22268_(Attributes.f_22276_, 60.0D);
		}
	}
}
