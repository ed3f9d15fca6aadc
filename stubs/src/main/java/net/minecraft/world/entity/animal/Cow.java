// Stand-in for net.minecraft.world.entity.animal.Cow (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.animal;

public class Cow {
}
