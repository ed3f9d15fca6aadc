// Stand-in for net.minecraft.world.level.block.Block (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block;

public class Block {
}
