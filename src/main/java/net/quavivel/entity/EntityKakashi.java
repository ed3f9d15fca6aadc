/*
 * Defines an NPC on the same ninja AI base as the jutsu master, with its own preset, the standard
 * profile, three sound overrides and its own attribute values. Unlike the jutsu master, it
 * overrides neither damage handling nor interaction.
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

public class EntityKakashi {
	
	public static final int ENTITYID = 299;
	public static final int ENTITYID_RANGED = 300;
	
	private EntityKakashi() {
	}
	
	public static class EntityCustom extends NYDOAIBrainNinjaEntity {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level world) {
			// Uses 80 where the jutsu master uses 20, and NINJA_STANDARD instead of NINJA_SERVICE.
			super(type, world, 80, NYDOAINinjaPresets.KAKASHI, NYDOAIProfiles.NINJA_STANDARD);
		}
		
		public EntityCustom(Level world) {
			this(ModEntities.KAKASHI.get(), world);
		}
		
		@Override
		public MobType m_6336_() {
			return MobType.f_21640_;
		}

			/**
			 * Returns false whatever distance is passed, as the jutsu master does.
			 */
			public boolean m_6785_(double distance) {
			return false;
		}

			@Override
			protected SoundEvent m_7515_() {
			return SoundEvents.f_12048_;
		}
		
		@Override
		protected SoundEvent m_7975_(DamageSource ds) {
			return SoundEvents.f_11915_;
		}
		
		@Override
		protected SoundEvent m_5592_() {
			// A third sound override, which the jutsu master does not have.
			return SoundEvents.f_11910_;
		}

		@Override
		protected float m_6121_() {
			return 1.0F;
		}
		
		public static AttributeSupplier.Builder createAttributes() {
			AttributeSupplier.Builder builder = EntityNinjaMob.Base.createAttributes();
			// Sets f_22278_ to zero where the jutsu master uses 1.0; f_22279_ gets 0.3 instead of
			// 0.25, and f_22281_ stays at 3.0.
			builder = builder.m_22268_(Attributes.f_22278_, 0.0D);
			builder = builder.m_22268_(Attributes.f_22279_, 0.3D);
			builder = builder.m_22268_(Attributes.f_22281_, 3.0D);
			return builder;
		}
	}
}
