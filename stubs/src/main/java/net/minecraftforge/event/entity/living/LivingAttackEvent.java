// Stand-in for net.minecraftforge.event.entity.living.LivingAttackEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingAttackEvent {
}
