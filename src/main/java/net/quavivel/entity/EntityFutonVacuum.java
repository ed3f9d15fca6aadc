/*
 * A single air bullet built on EntityScalableProjectile.Base. On the server it puffs two particles
 * on each update and removes itself once getTicksAlive passes LIFE. An entity hit deals damage
 * credited to the shooter. Hits on its shooter or on another bullet are ignored and it keeps
 * flying, while any other hit result, blocks included, removes it.
 */
package net.quavivel.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Vacuum sphere (futon): one bullet of compressed air spat by the caster; it flies straight for
 * up to 30 blocks, trailing a puff of air, and deals a blow of ninjutsu damage to what it hits.
 */
public class EntityFutonVacuum extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	private static final int LIFE = 20;
	/**
	 * Default used by the level constructor; the shooter constructor replaces it.
	 */
	private float damage = 3.0F;

	public EntityFutonVacuum(EntityType<? extends EntityFutonVacuum> type, Level level) {
		super(type, level);
		this.setOGSize(0.3F, 0.3F);
		this.m_20242_(true);
	}

	public EntityFutonVacuum(LivingEntity shooter, float damage) {
		super(ModEntities.FUTON_VACUUM.get(), shooter);
		this.setOGSize(0.3F, 0.3F);
		this.m_20242_(true);
		this.damage = damage;
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.FUTON;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		if (this.m_9236_().m_5776_())
			return;
		if (this.getTicksAlive() > LIFE)
			this.m_146870_();
		else if (this.m_9236_() instanceof ServerLevel level)
			level.m_8767_(ParticleTypes.f_123796_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2, 0.1D, 0.1D, 0.1D, 0.0D);
	}

	@Override
	protected void onImpact(HitResult result) {
		if (result instanceof EntityHitResult hit) {
			// Returning early skips the removal below, so the bullet passes through.
			if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityFutonVacuum)
				return;
			hit.m_82443_().f_19802_ = 0;
			hit.m_82443_().m_6469_(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), this.damage);
		}
		this.m_146870_();
	}
}
