package net.quavivel.customnpc;

import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Closes the clone library when the server stops.
 */
public final class NYDOCustomNpcPersistenceHooks {
    @SubscribeEvent
    public void onServerStopped(ServerStoppedEvent event) {
        // Runs after the server has fully stopped, so the clone library is closed once no more
        // game logic can use it.
        NYDOCustomNpcCloneLibrary.close(event.getServer());
    }
}
