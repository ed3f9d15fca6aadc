// Stand-in for dev.kosmx.playerAnim.api.TransformType (playerAnimator 1.0): which part of a transform is asked for.
package dev.kosmx.playerAnim.api;

public enum TransformType {
    POSITION, ROTATION, SCALE, BEND
}
