// Stand-in for net.minecraft.world.InteractionResult (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class InteractionResult {
}
