// Stand-in for org.spongepowered.asm.mixin.injection.At (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin.injection;

public @interface At {
    public class Shift { }
}
