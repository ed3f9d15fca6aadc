// Stand-in for net.minecraft.client.renderer.DimensionSpecialEffects (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer;

public class DimensionSpecialEffects {
    public static class SkyType { }
}
