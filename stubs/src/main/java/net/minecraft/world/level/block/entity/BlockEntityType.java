// Stand-in for net.minecraft.world.level.block.entity.BlockEntityType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.entity;

public class BlockEntityType<T> {
    public static class Builder { }
}
