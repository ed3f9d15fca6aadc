// Stand-in for net.minecraft.client.renderer.ItemInHandRenderer (Minecraft 1.20.1): draws nothing.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Minecraft's version draws the held item; this returns immediately.
 */
public class ItemInHandRenderer {
    /** renderItem */
    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack poseStack, MultiBufferSource buffers, int light) {
    }
}
