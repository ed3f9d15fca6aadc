// Stand-in for org.spongepowered.asm.mixin.injection.callback.CallbackInfo (host library; no real behaviour beyond what the mod calls).
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
}
