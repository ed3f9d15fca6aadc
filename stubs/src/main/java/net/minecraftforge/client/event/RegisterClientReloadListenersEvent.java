// Stand-in for net.minecraftforge.client.event.RegisterClientReloadListenersEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class RegisterClientReloadListenersEvent {
}
