// Stand-in for org.spongepowered.asm.mixin.Mixin (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin;

public @interface Mixin {
}
