// Stand-in for net.minecraftforge.event.entity.EntityAttributeCreationEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity;

public class EntityAttributeCreationEvent {
}
