// Stand-in for net.minecraftforge.event.entity.living.LivingSwapItemsEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.entity.living;

public class LivingSwapItemsEvent {
    public static class Hands { }
}
