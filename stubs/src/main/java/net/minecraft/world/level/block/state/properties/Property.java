// Stand-in for net.minecraft.world.level.block.state.properties.Property (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.state.properties;

public class Property {
}
