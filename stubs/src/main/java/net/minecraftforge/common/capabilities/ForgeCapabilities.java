// Stand-in for net.minecraftforge.common.capabilities.ForgeCapabilities (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.common.capabilities;

public class ForgeCapabilities {
}
