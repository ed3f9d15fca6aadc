// Stand-in for net.minecraftforge.event.entity.player.EntityItemPickupEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.player;

public class EntityItemPickupEvent {
}
