/*
 * Value record for an arc hitbox, which the resolver handles as a cone.
 */
package net.quavivel.combat.hitbox;

public record ArcHitbox(double range, double widthDegrees, double verticalRange) implements HitboxShape {
}
