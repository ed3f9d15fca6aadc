// Stand-in for net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.extensions.common;

public class IClientFluidTypeExtensions {
}
