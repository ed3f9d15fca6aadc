// Stand-in for net.minecraftforge.registries.RegistryObject (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.registries;

public class RegistryObject<T> {
}
