// Stand-in for net.minecraft.world.level.material.FlowingFluid (Minecraft 1.20.1): a fluid that spreads.
package net.minecraft.world.level.material;

public abstract class FlowingFluid extends Fluid {
}
