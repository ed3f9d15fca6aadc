/*
 * Summoned slug whose only goal is floating in water; once a second it heals its summoner and the
 * summoner's allies standing near it, and the summoning constructor places it on the summoner,
 * facing its way, at the given scale.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Katsuyu, the summoned slug: it does not fight but slowly heals its summoner and those near it.
 */
public class EntitySlug extends EntitySummonAnimal.Base {
	public EntitySlug(EntityType<? extends EntitySlug> type, Level level) {
		super(type, level);
		this.setOGSize(0.8F, 0.9F);
	}

	public EntitySlug(LivingEntity summoner, float scale) {
		this(ModEntities.SLUG.get(), summoner.m_9236_());
		this.setSummoner(summoner);
		this.m_7678_(summoner.m_20185_(), summoner.m_20186_(), summoner.m_20189_(), summoner.m_146908_(), 0.0F);
		this.setScale(scale);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return net.minecraft.world.entity.Mob.m_21552_()
				.m_22268_(Attributes.f_22276_, 100.0D)
				.m_22268_(Attributes.f_22279_, 0.15D);
	}

	@Override
	protected void m_8099_() {
		this.f_21345_.m_25352_(0, new FloatGoal(this));
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		LivingEntity summoner = this.getSummoner();
		// Every 20 ticks on the server, each living entity within 4 blocks of the slug's box that
		// is the summoner or allied with it regains 1 health; nothing happens while the summoner
		// cannot be resolved.
		if (!this.m_9236_().m_5776_() && summoner != null && this.f_19797_ % 20 == 0) {
			for (LivingEntity living : this.m_9236_().m_6443_(LivingEntity.class, this.m_20191_().m_82400_(4.0D),
					e -> e == summoner || e.m_7307_(summoner))) {
				living.m_5634_(1.0F);
			}
		}
	}
}
