// Stand-in for net.minecraft.world.level.block.state.BlockBehaviour (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.state;

public class BlockBehaviour {
    public static class Properties { }
}
