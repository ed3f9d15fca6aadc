// Stand-in for net.minecraftforge.common.util.LazyOptional (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common.util;

public class LazyOptional<T> {
}
