// Stand-in for net.minecraft.world.level.portal.PortalInfo (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.portal;

public class PortalInfo {
}
