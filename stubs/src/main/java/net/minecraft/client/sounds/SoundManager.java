// Stand-in for net.minecraft.client.sounds.SoundManager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.sounds;

public class SoundManager {
}
