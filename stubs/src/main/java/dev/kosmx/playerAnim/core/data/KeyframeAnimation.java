// Stand-in for dev.kosmx.playerAnim.core.data.KeyframeAnimation (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.core.data;

public class KeyframeAnimation {
}
