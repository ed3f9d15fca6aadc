// Stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.event;

public class ClientPlayerNetworkEvent {
    public static class LoggingOut { }
}
