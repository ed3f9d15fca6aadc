// Stand-in for net.minecraftforge.client.extensions.common.IClientItemExtensions (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.extensions.common;

public class IClientItemExtensions {
}
