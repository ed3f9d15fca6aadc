// Stand-in for net.minecraft.world.effect.MobEffects (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.effect;

public class MobEffects {
}
