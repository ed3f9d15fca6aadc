// Stand-in for net.minecraft.util.Mth (host library; no real behaviour beyond what the mod calls).
package net.minecraft.util;

public class Mth {
}
