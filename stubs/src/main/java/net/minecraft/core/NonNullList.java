// Stand-in for net.minecraft.core.NonNullList (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core;

public class NonNullList<T> {
}
