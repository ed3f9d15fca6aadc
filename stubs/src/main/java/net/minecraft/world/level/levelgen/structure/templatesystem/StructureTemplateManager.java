// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
