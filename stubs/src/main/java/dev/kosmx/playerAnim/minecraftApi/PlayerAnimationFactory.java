// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.minecraftApi;

public class PlayerAnimationFactory {
}
