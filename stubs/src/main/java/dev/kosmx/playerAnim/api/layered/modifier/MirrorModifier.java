// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier (playerAnimator 1.0): mirrors left/right.
package dev.kosmx.playerAnim.api.layered.modifier;

/**
 * No left-right swap happens here.
 */
public class MirrorModifier extends AbstractModifier {
    private boolean enabled = true;

    public MirrorModifier() {
    }

    public MirrorModifier(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
