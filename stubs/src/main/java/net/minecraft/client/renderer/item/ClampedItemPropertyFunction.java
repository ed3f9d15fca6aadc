// Stand-in for net.minecraft.client.renderer.item.ClampedItemPropertyFunction (Minecraft 1.20.1): an item model property.
package net.minecraft.client.renderer.item;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Lacks Minecraft's default call method, which clamps the result to 0..1.
 */
@FunctionalInterface
public interface ClampedItemPropertyFunction {
    /** unclampedCall */
    float m_142187_(ItemStack stack, ClientLevel level, LivingEntity entity, int seed);
}
