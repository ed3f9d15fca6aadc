// Stand-in for net.minecraft.world.entity.EntityType (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class EntityType<T> {
    public static class Builder { }
}
