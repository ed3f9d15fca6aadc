// Stand-in for net.minecraftforge.event.server.ServerStartedEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.server;

public class ServerStartedEvent {
}
