/*
 * Value record for a box-shaped hitbox: its reach, width and vertical reach.
 */
package net.quavivel.combat.hitbox;

public record AabbHitbox(double range, double width, double verticalRange) implements HitboxShape {
}
