// Stand-in for dev.kosmx.playerAnim.core.util.Ease (playerAnimator 1.0): easing curves.
package dev.kosmx.playerAnim.core.util;

public enum Ease {
    LINEAR, INOUTSINE;

    public float invoke(float f) {
        return this == LINEAR ? f : (float) (-(Math.cos(Math.PI * f) - 1) / 2);
    }
}
