// Stand-in for net.minecraftforge.event.entity.EntityEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity;

public class EntityEvent {
    public static class Size { }
}
