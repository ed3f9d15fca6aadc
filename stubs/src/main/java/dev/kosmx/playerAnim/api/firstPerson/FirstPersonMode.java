// Stand-in for dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode (playerAnimator 1.0).
package dev.kosmx.playerAnim.api.firstPerson;

public enum FirstPersonMode {
    NONE, VANILLA, THIRD_PERSON_MODEL, DISABLED
}
