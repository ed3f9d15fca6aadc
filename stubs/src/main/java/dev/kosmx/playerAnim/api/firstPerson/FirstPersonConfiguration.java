// Stand-in for dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration (playerAnimator 1.0): what is shown
// in first person while an animation plays.
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
    boolean showRightArm = true;
    boolean showLeftArm = false;
    boolean showRightItem = true;
    boolean showLeftItem = true;

    public FirstPersonConfiguration setShowRightArm(boolean showRightArm) { this.showRightArm = showRightArm; return this; }

    public FirstPersonConfiguration setShowLeftArm(boolean showLeftArm) { this.showLeftArm = showLeftArm; return this; }

    public FirstPersonConfiguration setShowRightItem(boolean showRightItem) { this.showRightItem = showRightItem; return this; }

    public FirstPersonConfiguration setShowLeftItem(boolean showLeftItem) { this.showLeftItem = showLeftItem; return this; }
}
