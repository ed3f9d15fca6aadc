/*
 * Value record for a straight line hitbox with reach and width.
 */
package net.quavivel.combat.hitbox;

public record LineHitbox(double range, double width, double verticalRange) implements HitboxShape {
}
