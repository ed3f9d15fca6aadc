// Stand-in for net.minecraftforge.fluids.ForgeFlowingFluid (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fluids;

public class ForgeFlowingFluid {
    public static class Flowing { }
    public static class Properties { }
    public static class Source { }
}
