// Stand-in for net.minecraftforge.fml.config.ModConfig (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.fml.config;

public class ModConfig {
    public static class Type { }
}
