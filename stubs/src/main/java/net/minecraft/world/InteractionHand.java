// Stand-in for net.minecraft.world.InteractionHand (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world;

public class InteractionHand {
}
