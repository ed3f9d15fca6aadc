// Stand-in for net.minecraft.world.damagesource.DamageSource (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.damagesource;

public class DamageSource {
}
