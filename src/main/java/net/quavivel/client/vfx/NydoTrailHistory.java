package net.quavivel.client.vfx;

/**
 * Records trail points newest first into packed coordinate arrays, filling in evenly spaced points
 * between the newest recorded point and the new position.
 */
public final class NydoTrailHistory {
   private NydoTrailHistory() {}

   /**
    * Returns the new point count. The arrays must hold at least base + maximumPoints entries, and
    * index base is the newest point.
    */
   public static int record(double[] xs, double[] ys, double[] zs, int base, int count,
         int maximumPoints, double x, double y, double z, double spacing,
         double maximumSegmentLength) {
      // Callers need an existing newest point to measure from and room for at least two points.
      if (maximumPoints < 2 || count < 1) {
         return 0;
      }
      int safeCount = Math.min(count, maximumPoints);
      if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
         // A non-finite position is ignored and the history stays as it was.
         return safeCount;
      }
      double dx = x - xs[base];
      double dy = y - ys[base];
      double dz = z - zs[base];
      double distanceSq = dx * dx + dy * dy + dz * dz;
      if (!Double.isFinite(distanceSq) || distanceSq > maximumSegmentLength * maximumSegmentLength) {
         // A jump that is too long restarts the trail at the new position.
         xs[base] = x;
         ys[base] = y;
         zs[base] = z;
         return 1;
      }
      if (distanceSq < spacing * spacing) {
         // A move shorter than one spacing is not recorded.
         return safeCount;
      }
      double distance = Math.sqrt(distanceSq);
      // For example a distance of 2.5 with spacing 1 gives 3 new points, at offsets 0, 1/3 and 2/3
      // of the way back.
      int newPoints = Math.max(1, (int) Math.ceil(distance / spacing));
      if (newPoints >= maximumPoints) {
         // The new segment alone fills the whole history with evenly spaced points.
         double inverseDistance = 1.0D / distance;
         for (int index = 0; index < maximumPoints; index++) {
            // Points step back by exactly one spacing, so the oldest may fall short of the old
            // position.
            double back = index * spacing;
            xs[base + index] = x - dx * inverseDistance * back;
            ys[base + index] = y - dy * inverseDistance * back;
            zs[base + index] = z - dz * inverseDistance * back;
         }
         return maximumPoints;
      }

      // Older points that no longer fit behind the new ones are dropped.
      int retained = Math.min(safeCount, maximumPoints - newPoints);
      // List order is newest-to-oldest; write backward so overlapping source and destination ranges
      // remain valid in the packed structure-of-arrays representation.
      for (int index = retained - 1; index >= 0; index--) {
         int destination = base + index + newPoints;
         xs[destination] = xs[base + index];
         ys[destination] = ys[base + index];
         zs[destination] = zs[base + index];
      }
      double inverseNewPoints = 1.0D / newPoints;
      for (int index = 0; index < newPoints; index++) {
         // Index 0 is exactly the new position; the old newest point is not duplicated, because it
         // is shifted to index newPoints.
         double towardOld = index * inverseNewPoints;
         xs[base + index] = x - dx * towardOld;
         ys[base + index] = y - dy * towardOld;
         zs[base + index] = z - dz * towardOld;
      }
      return Math.min(maximumPoints, retained + newPoints);
   }
}
