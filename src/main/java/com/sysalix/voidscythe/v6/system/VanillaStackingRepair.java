/*
 * Before each item pickup, removes empty tags from the stack being picked up and from every stack
 * in the picker's inventory list, so the pickup compares stacks that no longer carry empty tags.
 */
package com.sysalix.voidscythe.v6.system;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class VanillaStackingRepair {
    private VanillaStackingRepair() {
    }

    @SubscribeEvent
    public static void beforePickup(EntityItemPickupEvent event) {
        normalize(event.getItem().m_32055_());
        // The whole list is cleaned on each pickup, not only the stacks that match the item.
        for (ItemStack stack : event.getEntity().m_150109_().f_35974_) {
            normalize(stack);
        }
    }

    // Drops empty tags so otherwise identical stacks can merge again
    private static void normalize(ItemStack stack) {
        if (!stack.m_41619_() && stack.m_41783_() != null && stack.m_41783_().m_128456_()) {
            stack.m_41751_(null);
        }
    }
}
