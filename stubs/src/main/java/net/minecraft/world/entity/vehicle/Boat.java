// Stand-in for net.minecraft.world.entity.vehicle.Boat (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.vehicle;

public class Boat {
}
