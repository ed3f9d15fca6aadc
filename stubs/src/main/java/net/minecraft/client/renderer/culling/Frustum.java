// Stand-in for net.minecraft.client.renderer.culling.Frustum (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.culling;

public class Frustum {
}
