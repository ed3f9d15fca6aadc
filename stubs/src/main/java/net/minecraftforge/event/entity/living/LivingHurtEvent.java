// Stand-in for net.minecraftforge.event.entity.living.LivingHurtEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingHurtEvent {
}
