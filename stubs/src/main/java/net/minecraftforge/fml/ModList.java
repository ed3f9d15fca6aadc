// Stand-in for net.minecraftforge.fml.ModList (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml;

public class ModList {
}
