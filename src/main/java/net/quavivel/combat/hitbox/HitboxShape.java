/*
 * Common shape contract giving the forward and vertical reach that every hitbox exposes.
 */
package net.quavivel.combat.hitbox;

public interface HitboxShape {
    double range();

    double verticalRange();
}
