// Stand-in for net.minecraft.world.entity.animal.FlyingAnimal (Minecraft 1.20.1): marker for flying animals.
package net.minecraft.world.entity.animal;

public interface FlyingAnimal {
}
