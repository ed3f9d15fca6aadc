// Stand-in for net.minecraftforge.event.LootTableLoadEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event;

public class LootTableLoadEvent {
}
