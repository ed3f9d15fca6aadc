// Stand-in for net.minecraft.world.level.chunk.LevelChunkSection (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.chunk;

public class LevelChunkSection {
}
