// Stand-in for dev.kosmx.playerAnim.impl.animation.AnimationApplier (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.impl.animation;

public class AnimationApplier {
}
