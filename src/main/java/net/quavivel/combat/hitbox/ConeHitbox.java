/*
 * Value record for a cone hitbox with angular width given in degrees.
 */
package net.quavivel.combat.hitbox;

public record ConeHitbox(double range, double widthDegrees, double verticalRange) implements HitboxShape {
}
