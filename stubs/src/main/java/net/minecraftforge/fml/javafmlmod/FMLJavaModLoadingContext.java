// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml.javafmlmod;

public class FMLJavaModLoadingContext {
}
