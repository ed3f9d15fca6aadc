/*
 * Bakes a JSON curve into 65 evenly spaced samples over [0,1] and reads it back by linear blending
 * between neighbouring samples. parse accepts null, a single number or an array of 1 to 32 sorted
 * [time,value] points. Points are eased with smoothstep once at parse time, so sample does
 * constant work. Every validation failure throws JsonParseException naming the JSON path of the
 * offending entry.
 */
package net.quavivel.client.vfx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.util.Arrays;

import net.minecraft.util.Mth;

/**
 * Pre-sampled curve over [0,1] used by client-side VFX.
 */
public final class NydoCurve {
   /**
    * 65 samples give 64 equal intervals, so sample i sits at time i/64.
    */
   private static final int SAMPLE_COUNT = 65;
   private final float[] samples;

   private NydoCurve(float[] samples) {
      this.samples = samples;
   }

   public static NydoCurve constant(float value) {
      float[] samples = new float[SAMPLE_COUNT];
      Arrays.fill(samples, value);
      return new NydoCurve(samples);
   }

   public static NydoCurve parse(JsonElement element, String path, float defaultValue) {
      // With bounds of plus and minus Float.MAX_VALUE the range check passes any finite value;
      // only NaN and infinities are rejected.
      return parse(element, path, defaultValue, -Float.MAX_VALUE, Float.MAX_VALUE);
   }

   public static NydoCurve parse(JsonElement element, String path, float defaultValue,
            float minimum, float maximum) {
      if (element == null || element.isJsonNull()) {
         return constant(bounded(defaultValue, path, minimum, maximum));
      }
      if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isNumber()) {
         return constant(bounded(element.getAsFloat(), path, minimum, maximum));
      }
      if (!element.isJsonArray()) {
         throw new JsonParseException(path + " must be a number or an array of [time,value] points");
      }
      JsonArray points = element.getAsJsonArray();
      if (points.size() == 0 || points.size() > 32) {
         throw new JsonParseException(path + " must contain 1..32 points");
      }

      float[] times = new float[points.size()];
      float[] values = new float[points.size()];
      // Starting below zero lets the first point use any time in [0,1]. Equal neighbouring times
      // are allowed because only a strictly smaller time fails.
      float previous = -1;
      for (int index = 0; index < points.size(); index++) {
         JsonElement pointElement = points.get(index);
         if (!pointElement.isJsonArray() || pointElement.getAsJsonArray().size() != 2) {
            throw new JsonParseException(path + "[" + index + "] must be [time,value]");
         }
         JsonArray point = pointElement.getAsJsonArray();
         float time = finite(point.get(0).getAsFloat(), path + "[" + index + "][0]");
         float value = bounded(point.get(1).getAsFloat(), path + "[" + index + "][1]", minimum, maximum);
         if (time < 0 || time > 1 || time < previous) {
            throw new JsonParseException(path + " times must be sorted inside [0,1]");
         }
         previous = time;
         times[index] = time;
         values[index] = value;
      }

      float[] samples = new float[SAMPLE_COUNT];
      // right marks the last point whose time is strictly before the current sample time. Sample
      // times only grow, so it only moves forward, and the whole bake is linear in samples plus
      // points.
      int right = 0;
      for (int sample = 0; sample < SAMPLE_COUNT; sample++) {
         float time = sample / (float) (SAMPLE_COUNT - 1);
         while (right + 1 < times.length && times[right + 1] < time) {
            right++;
         }
         // At or before the first point the curve holds the first value, and past the last point
         // it holds the last value; only times between points are eased.
         if (time <= times[0]) {
            samples[sample] = values[0];
         } else if (right + 1 >= times.length) {
            samples[sample] = values[values.length - 1];
         } else {
            // Smoothstep easing between the two neighbouring points.
            float span = Math.max(1.0e-6F, times[right + 1] - times[right]);
            // For points [0,0] and [1,10], sample 16 has time 0.25. local 0.25 eases to 0.0625*2.5
            // = 0.15625, giving 1.5625; sample 32 at time 0.5 gives exactly 5.
            float local = (time - times[right]) / span;
            local = local * local * (3 - 2 * local);
            samples[sample] = Mth.m_14179_(local, values[right], values[right + 1]);
         }
      }
      return new NydoCurve(samples);
   }

   public float sample(float normalizedAge) {
      // position spans 0 to 64. Capping lower at 63 keeps lower+1 in bounds: an input of 1 gives
      // lower 63 with fraction 1, which is the last sample. An input of 0.5 gives position 32 and
      // returns sample 32 unchanged.
      float position = Mth.m_14036_(normalizedAge, 0.0F, 1.0F) * (SAMPLE_COUNT - 1);
      int lower = Math.min((int) position, SAMPLE_COUNT - 2);
      return Mth.m_14179_(position - lower, samples[lower], samples[lower + 1]);
   }

   private static float finite(float value, String path) {
      if (!Float.isFinite(value)) {
         throw new JsonParseException(path + " must be finite");
      }
      return value;
   }

   /**
    * Finiteness is checked first because NaN fails both comparisons below and would otherwise pass
    * the range test.
    */
   private static float bounded(float value, String path, float minimum, float maximum) {
      value = finite(value, path);
      if (value < minimum || value > maximum) {
         throw new JsonParseException(path + " must be inside [" + minimum + "," + maximum + "]");
      }
      return value;
   }
}
