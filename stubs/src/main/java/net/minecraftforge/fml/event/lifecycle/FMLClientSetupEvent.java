// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
