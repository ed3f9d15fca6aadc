/*
 * A summoned monkey that fights with melee AI, and the staff form its summoner throws. The staff's
 * constructor reads the monkey's current health and discards the monkey. When the staff hits
 * anything but its thrower, it deals 20 damage to a struck entity and, if the thrower is known,
 * spawns a new Enma where the staff is, with the stored health. That health is kept in the staff's
 * saved data, so it survives a reload.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Enma, the monkey king: a summoned monkey that fights at its summoner's side and can turn into
 * the adamantine staff its summoner throws.
 */
public class EntityEnma extends EntitySummonAnimal.Base {
	public EntityEnma(EntityType<? extends EntityEnma> type, Level level) {
		super(type, level);
		// The hitbox is 0.7 wide and 1.9 tall.
		this.setOGSize(0.7F, 1.9F);
	}

	public EntityEnma(LivingEntity summoner) {
		this(ModEntities.ENMA.get(), summoner.m_9236_());
		this.setSummoner(summoner);
		// Placed at the summoner's position, facing the summoner's yaw with zero pitch.
		this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), 0.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Starts from the base mob attributes and adds max health 200, movement speed 0.4, attack
		// damage 12, armor 10 and a follow range of 32.
		return net.minecraft.world.entity.Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 200.0D)
				.m_22268_(Attributes.f_22279_, 0.4D)
				.m_22268_(Attributes.f_22281_, 12.0D)
				.m_22268_(Attributes.f_22284_, 10.0D)
				.m_22268_(Attributes.f_22277_, 32.0D);
	}

	@Override
	protected void m_8099_() {
		// Lower numbers run first: staying afloat in water, then a melee chase at 1.3× speed that
		// keeps following a target it can't see; it targets whatever hurt it.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new MeleeAttackGoal(this, 1.3D, true));
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
	}

	/**
	 * Enma as the adamantine staff, thrown by its summoner: a spinning staff that strikes hard and
	 * turns back into Enma where it lands.
	 */
	public static class EntityEnmaStaff extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
		/**
		 * Matches the monkey's 200 max health; kept as is when the type-only constructor builds
		 * the staff.
		 */
		private float enmaHealth = 200.0F;

		public EntityEnmaStaff(EntityType<? extends EntityEnmaStaff> type, Level level) {
			super(type, level);
			this.setOGSize(0.3F, 0.3F);
		}

		public EntityEnmaStaff(EntityEnma enma, LivingEntity thrower) {
			super(ModEntities.ENMA_STAFF.get(), thrower);
			this.setOGSize(0.3F, 0.3F);
			this.setEntityScale(3.0F);
			// Read before the monkey is discarded, so wounds taken as a monkey carry over to the
			// monkey that reappears.
			this.enmaHealth = enma.m_21223_();
			enma.m_146870_();
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		protected void onImpact(HitResult result) {
			if (result instanceof EntityHitResult hit) {
				Entity entity = hit.m_82443_();
				if (entity == this.shootingEntity) {
					return;
				}
				entity.m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 20.0F);
			}
			// Without a thrower no new Enma is made, and the staff just disappears.
			if (this.shootingEntity != null) {
				EntityEnma enma = new EntityEnma(this.shootingEntity);
				enma.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
				enma.m_21153_(this.enmaHealth);
				this.m_9236_().m_7967_(enma);
			}
			this.m_146870_();
		}

		@Override
		protected void m_7378_(CompoundTag tag) {
			super.m_7378_(tag);
			this.enmaHealth = tag.m_128457_("enmaHealth");
		}

		@Override
		protected void m_7380_(CompoundTag tag) {
			super.m_7380_(tag);
			tag.m_128350_("enmaHealth", this.enmaHealth);
		}
	}
}
