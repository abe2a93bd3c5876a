// Stand-in for Forge's ParallelDispatchEvent: only what the mod calls.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

public class ParallelDispatchEvent extends Event {
    /** Runs the work on the loading (main) thread; the loader dispatches on one thread, so at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        // Runs the work at once and returns a finished future, whereas Forge queues it until the
        // dispatch ends.
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
