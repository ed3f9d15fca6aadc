// Stand-in for net.minecraftforge.client.event.RegisterClientCommandsEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RegisterClientCommandsEvent {
}
