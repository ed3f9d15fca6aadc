// Stand-in for net.minecraft.world.level.levelgen.RandomState (Minecraft 1.20.1): world generation noise state.
package net.minecraft.world.level.levelgen;

public final class RandomState {
}
