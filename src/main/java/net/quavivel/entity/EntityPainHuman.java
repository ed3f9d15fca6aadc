/*
 * Declares the Human path variant of the Pain path mob, which passes its own constructor values
 * and NYDOAINinjaPresets.PAIN_HUMAN to EntityPainPathBase and adds no behaviour of its own.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.init.ModEntities;

public class EntityPainHuman {
	private EntityPainHuman() {
	}

	public static class EntityCustom extends EntityPainPathBase {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 6, 130, 7000.0, NYDOAINinjaPresets.PAIN_HUMAN);
		}

		public EntityCustom(Level level) {
			this(ModEntities.PAIN_HUMAN.get(), level);
		}

		/**
		 * Starts from the base attribute builder and overrides two attributes, with 20 and 0.5.
		 */
		public static AttributeSupplier.Builder createAttributes() {
			return EntityPainPathBase.createAttributes()
					.m_22268_(Attributes.f_22281_, 20)
					.m_22268_(Attributes.f_22279_, 0.5);
		}

		@Override
		protected void m_8099_() {
			super.m_8099_();
		}
	}
}
