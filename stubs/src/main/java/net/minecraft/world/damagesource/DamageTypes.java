// Stand-in for net.minecraft.world.damagesource.DamageTypes (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.damagesource;

public class DamageTypes {
}
