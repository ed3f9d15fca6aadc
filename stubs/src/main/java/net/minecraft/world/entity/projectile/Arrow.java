// Stand-in for net.minecraft.world.entity.projectile.Arrow (Minecraft 1.20.1): the plain arrow.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, LivingEntity shooter) { super(EntityType.f_20548_, shooter, level); }

    @Override protected void m_8097_() { }
    /**
     * This stub gives an empty stack, whereas Minecraft's plain arrow gives an arrow item.
     */
    @Override protected ItemStack m_7941_() { return ItemStack.f_41583_; }
}
