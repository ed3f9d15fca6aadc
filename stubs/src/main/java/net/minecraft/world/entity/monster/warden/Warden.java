// Stand-in for net.minecraft.world.entity.monster.warden.Warden (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.monster.warden;

public class Warden {
}
