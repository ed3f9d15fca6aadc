/*
 * Three-way outcome of a sensor pass: SKIPPED when no scan ran, EMPTY when a scan found nothing,
 * and FOUND with a non-null value. The two valueless outcomes are shared singletons cast to any
 * type, which is sound because they hold no value.
 */
package net.quavivel.ai;

import javax.annotation.Nullable;

public final class NYDOAISensorResult<T> {
   public enum Status {
      SKIPPED,
      EMPTY,
      FOUND
   }

   private static final NYDOAISensorResult<?> SKIPPED = new NYDOAISensorResult<>(Status.SKIPPED, null);
   private static final NYDOAISensorResult<?> EMPTY = new NYDOAISensorResult<>(Status.EMPTY, null);

   private final Status status;
   private final @Nullable T value;

   private NYDOAISensorResult(Status status, @Nullable T value) {
      this.status = status;
      this.value = value;
   }

   @SuppressWarnings("unchecked")
   public static <T> NYDOAISensorResult<T> skipped() {
      return (NYDOAISensorResult<T>) SKIPPED;
   }

   @SuppressWarnings("unchecked")
   public static <T> NYDOAISensorResult<T> empty() {
      return (NYDOAISensorResult<T>) EMPTY;
   }

   public static <T> NYDOAISensorResult<T> found(T value) {
      if (value == null) {
         throw new IllegalArgumentException("FOUND requires a value");
      }
      return new NYDOAISensorResult<>(Status.FOUND, value);
   }

   public Status status() {
      return status;
   }

   /**
    * True for both EMPTY and FOUND, so callers can tell "not looked" from "looked, nothing there".
    */
   public boolean wasScanned() {
      return status != Status.SKIPPED;
   }

   public boolean hasValue() {
      return status == Status.FOUND;
   }

   /**
    * Non-null exactly when the status is FOUND.
    */
   public @Nullable T value() {
      return value;
   }
}
