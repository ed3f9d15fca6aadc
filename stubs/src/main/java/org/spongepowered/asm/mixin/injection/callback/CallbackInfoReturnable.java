// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfoReturnable<T> {
}
