// Stand-in for net.minecraftforge.event.server.ServerStoppingEvent (Forge 47): posted on the game bus by the launcher.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStoppingEvent extends ServerLifecycleEvent {
    public ServerStoppingEvent(MinecraftServer server) {
        super(server);
    }
}
