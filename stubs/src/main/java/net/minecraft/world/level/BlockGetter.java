// Stand-in for net.minecraft.world.level.BlockGetter (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level;

public class BlockGetter {
}
