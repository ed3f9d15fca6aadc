// Stand-in for net.minecraftforge.client.event.RegisterGuiOverlaysEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RegisterGuiOverlaysEvent {
}
