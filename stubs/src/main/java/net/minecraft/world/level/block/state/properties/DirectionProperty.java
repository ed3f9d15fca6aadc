// Stand-in for net.minecraft.world.level.block.state.properties.DirectionProperty (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.block.state.properties;

public class DirectionProperty {
}
