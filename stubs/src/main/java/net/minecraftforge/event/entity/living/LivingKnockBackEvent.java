// Stand-in for net.minecraftforge.event.entity.living.LivingKnockBackEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingKnockBackEvent {
}
