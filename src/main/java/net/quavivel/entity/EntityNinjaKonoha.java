/*
 * Defines a standard Konoha ninja mob built on the shared ninja AI brain. It supplies fixed
 * sounds, a creature type, a distance-removal answer and attribute values layered on the shared
 * ninja base.
 */
package net.quavivel.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;

public class EntityNinjaKonoha {
	public static final int ENTITYID = 309;
	public static final int ENTITYID_RANGED = 310;
	
	private EntityNinjaKonoha(){
	}

	public static class EntityCustom extends NYDOAIBrainNinjaEntity {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level world){
			// 25 is passed to the superclass together with the Konoha preset and the standard
			// ninja profile.
			super(type, world, 25, NYDOAINinjaPresets.KONOHA_NINJA, NYDOAIProfiles.NINJA_STANDARD);
		}

		public EntityCustom(Level world){
			this(ModEntities.NINJA_KONOHA.get(), world);		
		}

		public MobType m_6336_() {
			return MobType.f_21640_;
		}

		/**
		 * Returns false at any distance, whatever value is passed in.
		 */
		public boolean m_6785_(double distanceToClosestPlayer) {
			return false;
		}

		protected SoundEvent m_7515_() {
			return SoundEvents.f_12048_;
		}

		protected SoundEvent m_7975_(DamageSource damagesource) {
			return SoundEvents.f_11915_;
		}

		protected SoundEvent m_5592_() {
			return SoundEvents.f_11910_;
		}

		protected float m_6121_() {
			return 1.0F;
		}

		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = EntityNinjaMob.Base.createAttributes();
			// f_22278_ is set to 0, overriding the value from the shared base builder.
			builder = builder.m_22268_(Attributes.f_22278_, 0);
			builder = builder.m_22268_(Attributes.f_22279_, 0.3);
			// Attributes set here replace whatever EntityNinjaMob.Base.createAttributes put in for
			// the same keys.
			builder = builder.m_22268_(Attributes.f_22281_, 3);
			return builder;
		}
	}
}
