/*
 * Defines a slime variant held at size 1 with three fixed attribute values, animated by a single
 * looping GeckoLib hop. The size override reapplies those values whenever the size is set.
 * createAttributes registers the same numbers, so the two places must stay equal.
 */
package com.sysalix.voidscythe.v6.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class RimuruSlimeEntity extends Slime implements GeoEntity
{
	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

	public RimuruSlimeEntity(EntityType<? extends Slime> entityType, Level level)
	{
		super(entityType, level);
		// Fixed at size 1 without resetting health; the size setter below keeps the attribute
		// values from being overwritten by the slime size logic.
		this.m_7839_(1, false);
	}

	@Override
	public void m_7839_(int size, boolean resetHealth)
	{
		super.m_7839_(size, false);
		this.m_21051_(Attributes.f_22276_).m_22100_(300.0D);
		this.m_21051_(Attributes.f_22279_).m_22100_(0.42D);
		this.m_21051_(Attributes.f_22281_).m_22100_(18.0D);
		if (resetHealth) this.m_21153_(this.m_21233_());
	}

	@Override
	protected boolean m_7483_()
	{
		// Size 1 counts as tiny, which would deal no contact damage at all.
		return this.m_6142_();
	}

	public static AttributeSupplier.Builder createAttributes()
	{
		// Must match the values in the size override; otherwise registered values differ from
		// those applied after any size change.
		return Monster.m_33035_().m_22268_(Attributes.f_22276_, 300.0D).m_22268_(Attributes.f_22279_, 0.42D).m_22268_(Attributes.f_22281_, 18.0D);
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar data)
	{
		// One controller with a 1-tick transition plays the hop loop regardless of state.
		data.add(new AnimationController<>(this, "movement", 1, state -> state.setAndContinue(RawAnimation.begin().thenLoop("hop.animation.loop"))));
	}

	@Override
	public AnimatableInstanceCache getAnimatableInstanceCache()
	{
		return this.cache;
	}
}
