// Stand-in for org.spongepowered.asm.mixin.injection.Inject (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
}
