// Stand-in for net.minecraftforge.network.NetworkEvent (Forge 47): only its Context, handed to message handlers.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    /** Per-delivery context: direction, sender (server-bound only) and the handled flag. */
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private boolean packetHandled;
        /** Client-bound work, run at the start of the client's next tick as the client's main thread does. */
        private static final Queue<Runnable> CLIENT_WORK = new ConcurrentLinkedQueue<>();

        public Context(NetworkDirection direction, ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() { return direction; }

        public ServerPlayer getSender() { return sender; }

        public void setPacketHandled(boolean packetHandled) { this.packetHandled = packetHandled; }

        /** Server-bound work runs now; client-bound work waits for the client's next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            if (direction == NetworkDirection.PLAY_TO_CLIENT) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                CLIENT_WORK.add(() -> {
                    runnable.run();
                    done.complete(null);
                });
                return done;
            }
            // Server-bound work runs on the caller's thread; Forge queues it on the server's main
            // thread.
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        /** Runs the client-bound work queued so far; a failure is reported and the rest still runs. */
        public static void runClientWork() {
            for (Runnable work; (work = CLIENT_WORK.poll()) != null; ) {
                try {
                    work.run();
                } catch (RuntimeException | LinkageError e) {
                    System.err.println("[client] queued network work failed: " + e);
                }
            }
        }
    }
}
