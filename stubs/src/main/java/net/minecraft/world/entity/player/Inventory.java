// Stand-in for net.minecraft.world.entity.player.Inventory (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.player;

public class Inventory {
}
