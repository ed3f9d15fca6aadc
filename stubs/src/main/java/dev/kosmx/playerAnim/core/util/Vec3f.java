// Stand-in for dev.kosmx.playerAnim.core.util.Vec3f (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.core.util;

public class Vec3f {
}
