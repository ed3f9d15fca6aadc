// Stand-in for net.minecraftforge.event.entity.player.AttackEntityEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.player;

public class AttackEntityEvent {
}
