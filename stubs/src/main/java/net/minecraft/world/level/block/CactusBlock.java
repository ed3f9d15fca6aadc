// Stand-in for net.minecraft.world.level.block.CactusBlock (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block;

public class CactusBlock {
}
