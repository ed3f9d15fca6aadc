// Stand-in for net.minecraftforge.fluids.FluidType (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fluids;

public class FluidType {
    public static class Properties { }
}
