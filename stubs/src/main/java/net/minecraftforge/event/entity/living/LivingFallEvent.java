// Stand-in for net.minecraftforge.event.entity.living.LivingFallEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingFallEvent {
}
