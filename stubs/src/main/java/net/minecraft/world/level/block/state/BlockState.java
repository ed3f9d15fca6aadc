// Stand-in for net.minecraft.world.level.block.state.BlockState (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.state;

public class BlockState {
}
