// Stand-in for net.minecraft.world.entity.Entity (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class Entity {
    public static class MoveFunction { }
    public static class RemovalReason { }
}
