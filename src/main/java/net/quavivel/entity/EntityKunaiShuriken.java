/*
 * Arrow-based projectile shared by the kunai and shuriken entity types. Its m_5603_ adds a faction
 * check on top of AbstractArrow's own check. Its m_7941_ picks the item from the entity's type,
 * and getRenderItem returns that item.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.quavivel.ai.NYDOAIFactionRules;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public class EntityKunaiShuriken extends AbstractArrow {
    public EntityKunaiShuriken(EntityType<? extends EntityKunaiShuriken> type, Level world) {
        super(type, world);
    }

    public EntityKunaiShuriken(EntityType<? extends EntityKunaiShuriken> type, LivingEntity shooter, Level world) {
        super(type, shooter, world);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        // A rejection from the parent is final, so the faction rules can only narrow what the
        // parent allows.
        if (!super.m_5603_(target)) {
            return false;
        }
        Entity owner = this.m_19749_();
        // With no owner, or with a target that is not a LivingEntity, the hit is allowed without
        // consulting NYDOAIFactionRules.
        return owner == null || !(target instanceof LivingEntity) || NYDOAIFactionRules.canDamage(owner, (LivingEntity) target);
    }

    protected ItemStack m_7941_() {
        // The null check guards the .get() call; any type other than SHURIKEN_PROJECTILE yields
        // KUNAI.
        if (ModEntities.SHURIKEN_PROJECTILE != null && this.m_6095_() == ModEntities.SHURIKEN_PROJECTILE.get()) {
            return new ItemStack(ModItems.SHURIKEN.get());
        }
        return new ItemStack(ModItems.KUNAI.get());
    }

    public ItemStack getRenderItem() {
        return m_7941_();
    }
}
