// Stand-in for dev.kosmx.playerAnim.core.data.KeyframeAnimation (playerAnimator 1.0): a loaded emote animation.
package dev.kosmx.playerAnim.core.data;

public final class KeyframeAnimation {
    public final int endTick;
    public final boolean isInfinite;

    public KeyframeAnimation(int endTick, boolean isInfinite) {
        this.endTick = endTick;
        this.isInfinite = isInfinite;
    }
}
