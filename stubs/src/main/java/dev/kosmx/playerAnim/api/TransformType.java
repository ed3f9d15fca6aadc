// Stand-in for dev.kosmx.playerAnim.api.TransformType (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.api;

public class TransformType {
}
