// Stand-in for org.spongepowered.asm.mixin.gen.Invoker (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin.gen;

public @interface Invoker {
}
