// Stand-in for net.minecraft.client.player.Input (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.player;

public class Input {
}
