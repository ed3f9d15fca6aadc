// Stand-in for net.minecraft.core.Holder (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core;

public class Holder<T> {
}
