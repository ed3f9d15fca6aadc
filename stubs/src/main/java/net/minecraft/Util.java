// Stand-in for net.minecraft.Util (host library; no real behaviour beyond what the mod calls).
package net.minecraft;

public class Util {
}
