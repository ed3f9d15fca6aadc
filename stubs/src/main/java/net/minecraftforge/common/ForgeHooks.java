// Stand-in for net.minecraftforge.common.ForgeHooks (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common;

public class ForgeHooks {
}
