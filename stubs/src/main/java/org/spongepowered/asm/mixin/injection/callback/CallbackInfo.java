// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfo (Mixin 0.8): lets an injector cancel.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public String getId() { return name; }

    public void cancel() {
        // Mixin throws its own CancellationException here, while this stub throws
        // IllegalStateException.
        if (!cancellable) throw new IllegalStateException("The call " + name + " is not cancellable.");
        cancelled = true;
    }
}
