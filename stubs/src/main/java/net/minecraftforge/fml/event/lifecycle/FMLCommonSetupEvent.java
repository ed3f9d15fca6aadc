// Stand-in for net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent (Forge 47): common setup on a mod bus.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class FMLCommonSetupEvent extends Event {
    /** Runs the work on the loading thread, now. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Forge queues it to run after the parallel setup instead.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
