// Stand-in for net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings (Minecraft 1.20.1):
// how a template is placed (default: as saved, no rotation or mirroring).
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {
}
