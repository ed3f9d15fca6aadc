// Stand-in for net.minecraftforge.registries.ForgeRegistries (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.registries;

public class ForgeRegistries {
    public static class Keys { }
}
