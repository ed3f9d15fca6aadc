// Stand-in for net.minecraft.sounds.SoundEvents (host library; no real behaviour beyond what the mod calls).
package net.minecraft.sounds;

public class SoundEvents {
}
