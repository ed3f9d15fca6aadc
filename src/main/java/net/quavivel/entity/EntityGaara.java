/*
 * Defines a level-100 ninja mob whose behaviour comes from the shared ninja brain class,
 * configured with a character preset and the standard ninja profile. The nested EntityCustom class
 * puts a sand-material gourd in its chest slot when it is built, fixes a sound volume of 1.0, and
 * supplies an attribute builder that extends the shared ninja base attributes.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

/**
 * Gaara - level 100 ninja entity that wears a sand gourd.
 */
public class EntityGaara {
	/**
	 * The private constructor stops the outer class from being instantiated outside itself, so it
	 * only holds the id constants and the nested entity.
	 */
	private EntityGaara() {}

	public static final int ENTITYID = 315;
	public static final int ENTITYID_RANGED = 316;

	public static class EntityCustom extends net.quavivel.ai.NYDOAIBrainNinjaEntity {
		public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
			super(type, level, 100,
					net.quavivel.ai.NYDOAINinjaPresets.GAARA,
					net.quavivel.ai.NYDOAIProfiles.NINJA_STANDARD);
			// Default loadout: a gourd made of sand in the chest slot.
			net.minecraft.world.item.ItemStack gourd = new net.minecraft.world.item.ItemStack(
					ModItems.GOURD_BODY.get());
			// The sand material is written onto the stack before the stack is handed to the
			// equipment slot.
			net.quavivel.item.ItemGourd.setMaterial(gourd,
					net.quavivel.item.ItemJiton.Type.SAND);
			this.m_8061_(net.minecraft.world.entity.EquipmentSlot.CHEST, gourd);
		}

		public EntityCustom(Level level) {
			// Looks up the registered entity type, so callers only need a level.
			this(ModEntities.GAARA.get(), level);
		}

		@Override
		public net.minecraft.world.entity.MobType m_6336_() {
			return net.minecraft.world.entity.MobType.f_21640_;
		}

		@Override
		public boolean m_6785_(double distanceToClosestPlayer) {
			return false;
		}

		@Nullable
		@Override
		protected net.minecraft.sounds.SoundEvent m_7515_() {
			// Returns null, so this override supplies no sound event.
			return null;
		}

		@Override
		protected net.minecraft.sounds.SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource source) {
			return net.minecraft.sounds.SoundEvents.f_11915_;
		}

		@Override
		protected net.minecraft.sounds.SoundEvent m_5592_() {
			return net.minecraft.sounds.SoundEvents.f_11910_;
		}

		@Override
		protected float m_6121_() {
			return 1.0F;
		}

		public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
			// Starts from the shared ninja base builder and then sets three attribute values: 0.0,
			// 0.3 and 3.0.
			return EntityNinjaMob.Base.createAttributes()
					.m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22278_, 0.0D)
					.m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_, 0.3D)
					.m_22268_(net.minecraft.world.entity.ai.attributes.Attributes.f_22281_, 3.0D);
		}
	}
}
