// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.api.layered.modifier;

public class MirrorModifier {
}
