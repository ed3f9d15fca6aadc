// Stand-in for net.minecraft.world.level.block.SlabBlock (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block;

public class SlabBlock {
}
