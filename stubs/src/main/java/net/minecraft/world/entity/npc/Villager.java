// Stand-in for net.minecraft.world.entity.npc.Villager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.npc;

public class Villager {
}
