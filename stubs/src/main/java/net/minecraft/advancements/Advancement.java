// Stand-in for net.minecraft.advancements.Advancement (host library; no real behaviour beyond what the mod calls).
package net.minecraft.advancements;

public class Advancement {
}
