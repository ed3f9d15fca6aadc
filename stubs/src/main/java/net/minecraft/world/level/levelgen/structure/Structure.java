// Stand-in for net.minecraft.world.level.levelgen.structure.Structure (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.levelgen.structure;

public class Structure {
}
