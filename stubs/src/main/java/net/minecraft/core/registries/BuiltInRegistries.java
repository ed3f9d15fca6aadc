// Stand-in for net.minecraft.core.registries.BuiltInRegistries (host library; no real behaviour beyond what the mod calls).
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
