// Stand-in for net.minecraftforge.event.entity.living.LivingChangeTargetEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingChangeTargetEvent {
}
