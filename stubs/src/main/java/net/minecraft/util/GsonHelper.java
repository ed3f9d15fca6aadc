// Stand-in for net.minecraft.util.GsonHelper (host library; no real behaviour beyond what the mod calls).
package net.minecraft.util;

public class GsonHelper {
}
