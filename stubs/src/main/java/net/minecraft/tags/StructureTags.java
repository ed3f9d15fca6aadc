// Stand-in for net.minecraft.tags.StructureTags (host library; no real behaviour beyond what the mod calls).
package net.minecraft.tags;

public class StructureTags {
}
