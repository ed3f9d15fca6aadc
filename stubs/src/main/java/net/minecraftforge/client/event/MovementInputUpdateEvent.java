// Stand-in for net.minecraftforge.client.event.MovementInputUpdateEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class MovementInputUpdateEvent {
}
