// Stand-in for net.minecraft.client.resources.sounds.SoundInstance (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.resources.sounds;

public class SoundInstance {
    public static class Attenuation { }
}
