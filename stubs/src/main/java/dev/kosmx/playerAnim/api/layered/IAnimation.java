// Stand-in for dev.kosmx.playerAnim.api.layered.IAnimation (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.api.layered;

public class IAnimation {
}
