// Stand-in for net.minecraft.world.entity.monster.Ravager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.monster;

public class Ravager {
}
