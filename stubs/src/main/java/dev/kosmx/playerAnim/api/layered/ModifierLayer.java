// Stand-in for dev.kosmx.playerAnim.api.layered.ModifierLayer (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.api.layered;

public class ModifierLayer<T> {
}
