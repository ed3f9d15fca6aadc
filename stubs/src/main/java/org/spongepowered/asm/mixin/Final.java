// Stand-in for org.spongepowered.asm.mixin.Final (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin;

public @interface Final {
}
