// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent (Forge 47): never fired on a dedicated server.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs at once; Forge queues the work for the main thread.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
