// Stand-in for net.minecraftforge.common.ForgeMod (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common;

public class ForgeMod {
}
