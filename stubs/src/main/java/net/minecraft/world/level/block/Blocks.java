// Stand-in for net.minecraft.world.level.block.Blocks (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block;

public class Blocks {
}
