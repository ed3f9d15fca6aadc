// Stand-in for net.minecraft.world.entity.FlyingMob (Minecraft 1.20.1): a mob that flies (no gravity).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
        // Gravity is switched off here; Minecraft's FlyingMob overrides travel instead.
        m_20242_(true);
    }
}
