// Stand-in for net.minecraft.world.entity.decoration.ArmorStand (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.decoration;

public class ArmorStand {
}
