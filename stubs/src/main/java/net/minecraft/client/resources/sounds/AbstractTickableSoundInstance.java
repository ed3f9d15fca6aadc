// Stand-in for net.minecraft.client.resources.sounds.AbstractTickableSoundInstance (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.resources.sounds;

public class AbstractTickableSoundInstance {
}
