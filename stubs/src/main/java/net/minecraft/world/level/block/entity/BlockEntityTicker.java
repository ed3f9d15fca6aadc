// Stand-in for net.minecraft.world.level.block.entity.BlockEntityTicker (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.entity;

public class BlockEntityTicker<T> {
}
