/*
 * Holds three Susanoo powers for slots r, f and c, reached by index 0, 1 and 2; nulls are rejected
 * and any other index throws.
 */
package net.quavivel.susanoo;

import java.util.Objects;

public record SusanooPowerSet(SusanooPower r, SusanooPower f, SusanooPower c) {
   public SusanooPowerSet {
      Objects.requireNonNull(r);
      Objects.requireNonNull(f);
      Objects.requireNonNull(c);
   }

   public SusanooPower slot(int index) {
      return switch(index) {
         case 0 -> this.r;
         case 1 -> this.f;
         case 2 -> this.c;
         default -> throw new IllegalArgumentException("Susanoo power slot must be 0..2: " + index);
      };
   }
}
