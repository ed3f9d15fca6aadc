// Stand-in for net.minecraft.sounds.Music (host library; no real behaviour beyond what the mod calls).
package net.minecraft.sounds;

public class Music {
}
