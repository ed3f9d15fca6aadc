// Stand-in for dev.kosmx.playerAnim.core.util.Ease (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.core.util;

public class Ease {
}
