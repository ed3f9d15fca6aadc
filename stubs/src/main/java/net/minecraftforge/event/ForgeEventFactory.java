// Stand-in for net.minecraftforge.event.ForgeEventFactory (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event;

public class ForgeEventFactory {
}
