// Stand-in for net.minecraft.world.item.context.BlockPlaceContext (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.item.context;

public class BlockPlaceContext {
}
