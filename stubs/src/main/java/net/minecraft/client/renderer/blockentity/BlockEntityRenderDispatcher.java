// Stand-in for net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher (Minecraft 1.20.1): draws nothing.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
