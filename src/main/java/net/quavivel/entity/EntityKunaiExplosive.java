/*
 * After the parent's m_6532_ handling, and only when the level's f_46443_ is false, this makes one
 * m_255391_ call at the hit point and then calls m_146870_. Its m_7761_ lowers the target's
 * m_21234_ count by one, floored at zero. The item it yields is always KUNAI_EXPLOSIVE.
 */
package net.quavivel.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.event.ForgeEventFactory;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public class EntityKunaiExplosive extends EntityKunaiShuriken {

    public EntityKunaiExplosive(EntityType<? extends EntityKunaiExplosive> type, Level world) {
        super(cast(type), world);
    }

    public EntityKunaiExplosive(EntityType<? extends EntityKunaiExplosive> type, LivingEntity shooter, Level world) {
        super(cast(type), shooter, world);
    }

    @SuppressWarnings("unchecked")
    private static EntityType<? extends EntityKunaiShuriken> cast(EntityType<? extends EntityKunaiExplosive> type) {
        return type;
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            ForgeEventFactory.getMobGriefingEvent(this.m_9236_(), this.m_19749_());
            // The coordinates come from result.m_82450_(), so the call centres on the hit point,
            // not on this entity's own position.
            this.m_9236_().m_255391_(null, result.m_82450_().f_82479_, result.m_82450_().f_82480_, result.m_82450_().f_82481_, 4.0F, false, ProcedureUtils.jutsuExplosionInteraction(this.m_9236_(), this.m_19749_()));
            this.m_146870_();
        }
    }

    @Override
    protected void m_7761_(LivingEntity target) {
        super.m_7761_(target);
        // Math.max keeps a count of 0 at 0 rather than -1, while a count of 3 becomes 2.
        target.m_21317_(Math.max(0, target.m_21234_() - 1));
    }

    /**
     * Overrides the parent's type check, so KUNAI_EXPLOSIVE is returned whatever EntityType this
     * instance has.
     */
    protected ItemStack m_7941_() {
        return new ItemStack(ModItems.KUNAI_EXPLOSIVE.get());
    }

    public ItemStack getRenderItem() {
        return m_7941_();
    }
}
