/*
 * A summoned snake at twenty times scale with much stronger stats. Both constructors set the
 * scale, so copies built by the level and by a summoner are the same size.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;

/**
 * Manda, king of the summoned snakes: a giant purple snake that carries its summoner.
 */
public class EntityManda extends EntitySnake.EntityCustom {
	public EntityManda(EntityType<? extends EntityManda> type, Level level) {
		super(type, level);
		this.setScale(20.0F);
	}

	public EntityManda(LivingEntity summoner) {
		super(ModEntities.MANDA.get(), summoner);
		this.setScale(20.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		// Keeps the snake's other attributes and raises max health to 1000 and attack damage to
		// 40.
		return EntitySnake.EntityCustom.createAttributes()
				.m_22268_(Attributes.f_22276_, 1000.0D)
				.m_22268_(Attributes.f_22281_, 40.0D);
	}
}
