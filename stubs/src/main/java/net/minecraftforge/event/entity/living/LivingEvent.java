// Stand-in for net.minecraftforge.event.entity.living.LivingEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingEvent {
    public static class LivingJumpEvent { }
    public static class LivingTickEvent { }
}
