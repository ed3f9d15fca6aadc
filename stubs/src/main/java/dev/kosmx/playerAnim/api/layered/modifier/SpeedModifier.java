// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier (playerAnimator 1.0): plays faster/slower.
package dev.kosmx.playerAnim.api.layered.modifier;

/**
 * The speed is never applied here.
 */
public class SpeedModifier extends AbstractModifier {
    public float speed;

    public SpeedModifier(float speed) {
        if (!Float.isFinite(speed)) throw new IllegalArgumentException("Speed must be a finite number");
        this.speed = speed;
    }
}
