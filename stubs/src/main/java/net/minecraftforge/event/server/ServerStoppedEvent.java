// Stand-in for net.minecraftforge.event.server.ServerStoppedEvent (Forge 47): posted on the game bus by the launcher.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppedEvent extends ServerLifecycleEvent {
    public ServerStoppedEvent(MinecraftServer server) {
        super(server);
    }
}
