// Stand-in for net.minecraft.advancements.AdvancementProgress (host library; no real behaviour beyond what the mod calls).
package net.minecraft.advancements;

public class AdvancementProgress {
}
