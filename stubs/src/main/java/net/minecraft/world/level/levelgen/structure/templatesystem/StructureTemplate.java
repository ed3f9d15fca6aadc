// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {
}
