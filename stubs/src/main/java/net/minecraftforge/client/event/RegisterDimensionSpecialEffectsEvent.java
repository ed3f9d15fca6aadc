// Stand-in for net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RegisterDimensionSpecialEffectsEvent {
}
