// Stand-in for net.minecraft.client.renderer.entity.player.PlayerRenderer (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.renderer.entity.player;

public class PlayerRenderer {
}
