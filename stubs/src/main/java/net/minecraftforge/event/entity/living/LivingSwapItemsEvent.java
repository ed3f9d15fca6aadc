// Stand-in for net.minecraftforge.event.entity.living.LivingSwapItemsEvent (Forge 47): main/off hand swap.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

public class LivingSwapItemsEvent extends LivingEvent {
    protected LivingSwapItemsEvent(LivingEntity entity) {
        super(entity);
    }

    /** Fired when the main and off hand items are swapped. */
    @Cancelable
    public static class Hands extends LivingSwapItemsEvent {
        public Hands(LivingEntity entity, ItemStack toMainHand, ItemStack toOffHand) {
            // The swapped stacks are dropped here, while Forge keeps them.
            super(entity);
        }
    }
}
