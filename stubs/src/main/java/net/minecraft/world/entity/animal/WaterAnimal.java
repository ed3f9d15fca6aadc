// Stand-in for net.minecraft.world.entity.animal.WaterAnimal (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.animal;

public class WaterAnimal {
}
