// Stand-in for net.minecraft.world.level.block.entity.BlockEntity (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
