// Stand-in for net.minecraft.world.entity.boss.enderdragon.EnderDragon (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.boss.enderdragon;

public class EnderDragon {
}
