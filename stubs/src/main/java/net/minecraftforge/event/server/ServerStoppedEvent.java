// Stand-in for net.minecraftforge.event.server.ServerStoppedEvent (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.event.server;

public class ServerStoppedEvent {
}
