// Stand-in for com.lowdragmc.shimmer.client.shader.RenderUtils (host library; no real behaviour beyond what the mod calls).
package com.lowdragmc.shimmer.client.shader;

public class RenderUtils {
}
