/*
 * Flies as a projectile until onImpact pins it to the entity it hit, or to the hit point for any
 * other hit, and then counts down to an explosion credited to shootingEntity. The fuse field is
 * the state flag: -1 means still in flight, so updates defer to the parent projectile and give up
 * after 100 ticks alive. Once stuck, each update advances the fuse, carries the tag along with its
 * entity by a saved offset, and explodes once the fuse passes FUSE. Jutsu spawns one tag along the
 * caster's look.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;

/**
 * Paper tag (Konan's paper ninjutsu): an explosive tag of paper thrown at a foe; it sticks to
 * whatever it hits, foe or ground, and goes off two seconds later.
 */
public class EntityPaperTag extends EntityScalableProjectile.Base implements ItemJutsu.IJutsu {
	/**
	 * Counted from impact. The test is ++fuse > FUSE, so the blast comes on the 41st update after
	 * impact, when fuse goes from 40 to 41.
	 */
	private static final int FUSE = 40;
	/**
	 * Null when the tag landed on a block rather than an entity.
	 */
	private Entity stuckTo;
	/**
	 * Tag position minus the entity's position at impact. Re-adding it each update keeps the tag
	 * on the same spot of a moving target.
	 */
	private Vec3 stuckOffset;
	/**
	 * -1 marks a tag in flight; onImpact sets 0.
	 */
	private int fuse = -1;

	public EntityPaperTag(EntityType<? extends EntityPaperTag> type, Level level) {
		super(type, level);
		this.setOGSize(0.3F, 0.5F);
	}

	public EntityPaperTag(LivingEntity thrower) {
		super(ModEntities.PAPER_TAG.get(), thrower);
		this.setOGSize(0.3F, 0.5F);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.NINJUTSU;
	}

	@Override
	public void m_8119_() {
		// Unstuck tags run the parent projectile logic. Away from the m_5776_() side, a tag alive
		// for more than 100 ticks without a hit calls m_146870_().
		if (this.fuse < 0) {
			super.m_8119_();
			if (!this.m_9236_().m_5776_() && this.getTicksAlive() > 100)
				this.m_146870_();
			return;
		}
		// The stuck path skips super.m_8119_(), so the age counter is advanced here by hand.
		this.f_19797_++;
		if (this.m_9236_().m_5776_())
			return;
		// If the stuck entity fails m_6084_(), the tag stays where it last was, and the fuse keeps
		// running.
		if (this.stuckTo != null && this.stuckTo.m_6084_())
			this.m_6034_(this.stuckTo.m_20185_() + this.stuckOffset.f_82479_, this.stuckTo.m_20186_() + this.stuckOffset.f_82480_,
					this.stuckTo.m_20189_() + this.stuckOffset.f_82481_);
		if (++this.fuse > FUSE) {
			// Power 2.5 with MOB interaction, with the thrower passed as the source.
			this.m_9236_().m_255391_(this.shootingEntity, this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.5F, false,
					Level.ExplosionInteraction.MOB);
			this.m_146870_();
		}
	}

	@Override
	protected void onImpact(HitResult result) {
		if (result instanceof EntityHitResult hit) {
			// Hits on the thrower or on another tag return early and leave fuse at -1, so the tag
			// keeps flying.
			if (hit.m_82443_() == this.shootingEntity || hit.m_82443_() instanceof EntityPaperTag)
				return;
			this.stuckTo = hit.m_82443_();
			this.stuckOffset = this.m_20182_().m_82546_(this.stuckTo.m_20182_());
		} else {
			// Non-entity hits snap the tag to the hit location.
			this.m_146884_(result.m_82450_());
		}
		this.fuse = 0;
		// Zero motion plus m_20242_(true) hold the tag still while the fuse burns.
		this.m_20256_(Vec3.f_82478_);
		this.m_20242_(true);
	}

	/** Throws a tag along the thrower's look. */
	public static class Jutsu implements ItemJutsu.IJutsuCallback {
		@Override
		public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
			EntityPaperTag tag = new EntityPaperTag(entity);
			Vec3 look = entity.m_20252_(1.0F);
			// Speed 1.2 and inaccuracy 1.0 along the thrower's look vector.
			tag.shoot(look.f_82479_, look.f_82480_, look.f_82481_, 1.2F, 1.0F, true);
			// Reports whether the level accepted the new entity.
			return entity.m_9236_().m_7967_(tag);
		}
	}
}
