// Stand-in for net.minecraftforge.registries.DeferredRegister (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.registries;

public class DeferredRegister<T> {
}
