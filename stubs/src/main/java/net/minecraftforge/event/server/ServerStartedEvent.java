// Stand-in for net.minecraftforge.event.server.ServerStartedEvent (Forge 47): posted on the game bus by the launcher.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
