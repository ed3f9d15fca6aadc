// Stand-in for net.minecraft.world.SimpleMenuProvider (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class SimpleMenuProvider {
}
