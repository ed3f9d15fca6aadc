/*
 * Six phases in ascending order; SusanooPower.availableIn compares ordinals, so reordering changes
 * which powers each phase gets.
 */
package net.quavivel.susanoo;

public enum SusanooPhase {
   CAGE,
   SKELETON,
   CLOTHED,
   ARMORED,
   HUMANOID,
   WINGED
}
