// Stand-in for net.minecraftforge.fml.loading.FMLPaths (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml.loading;

public class FMLPaths {
}
