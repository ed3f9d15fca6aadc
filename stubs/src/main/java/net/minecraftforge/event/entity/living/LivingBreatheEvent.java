// Stand-in for net.minecraftforge.event.entity.living.LivingBreatheEvent (Forge 47): decides air use each tick.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;

    /**
     * Drops both air amounts; Forge exposes them.
     */
    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe, int consumeAirAmount, int refillAirAmount) {
        super(entity);
        this.canBreathe = canBreathe;
    }

    public boolean canBreathe() { return canBreathe; }
}
