// Stand-in for net.minecraft.client.player.LocalPlayer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.player;

public class LocalPlayer {
}
