// Stand-in for net.minecraftforge.event.entity.EntityJoinLevelEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent {
}
