/*
 * Turns a held ItemStack into a small integer grip code, then maps that code to a fixed Grip of
 * twelve multipliers. Callers first call code(held) and pass the result to grip(code);
 * NydoBladeArcProfiles uses the same codes for its arc tables. Every Grip is range-checked field
 * by field when it is built. If any value is out of range, the four shared constants fail class
 * initialization.
 */
package net.quavivel.combat.camera;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

/** Discrete held-grip signatures mapped into one bounded armed response envelope. */
public final class NydoArmedCameraProfiles {
    /**
     * Codes run from 0 through MAX_CODE. grip() sends any other int, negative or larger, to
     * UNARMED.
     */
    public static final int UNARMED_CODE = 0;
    public static final int KUNAI_CODE = 1;
    public static final int SWORD_CODE = 2;
    public static final int CHOKUTO_CODE = 3;
    public static final int MAX_CODE = 3;

    /** Per-axis and timing multipliers; each one is range-checked on construction. */
    public record Grip(float yaw, float pitch, float roll,
                       float lateral, float vertical, float depth,
                       float contact, float transfer, float textureRate,
                       float followThrough, float recovery, float textureStrength) {
        /**
         * Fields are checked in declared order, and the first one out of range throws
         * IllegalArgumentException naming that field.
         */
        public Grip {
            requireRange(yaw, 0.60F, 1.40F, "yaw");
            requireRange(pitch, 0.60F, 1.40F, "pitch");
            requireRange(roll, 0.60F, 1.60F, "roll");
            requireRange(lateral, 0.60F, 1.60F, "lateral");
            requireRange(vertical, 0.60F, 1.40F, "vertical");
            requireRange(depth, 0.35F, 1.20F, "depth");
            requireRange(contact, 0.50F, 1.30F, "contact");
            requireRange(transfer, 0.50F, 1.60F, "transfer");
            requireRange(textureRate, 0.60F, 1.80F, "textureRate");
            requireRange(followThrough, 0.50F, 2.00F, "followThrough");
            requireRange(recovery, 0.50F, 1.40F, "recovery");
            requireRange(textureStrength, 0.50F, 1.40F, "textureStrength");
        }
    }

    public static final Grip UNARMED = new Grip(1.00F, 1.00F, 1.00F, 1.00F, 1.00F,
            1.00F, 1.00F, 1.00F, 1.00F, 1.00F, 1.00F, 1.00F);

    public static final Grip KUNAI = new Grip(0.86F, 0.80F, 1.06F, 1.14F, 0.88F,
            0.55F, 0.62F, 0.70F, 1.45F, 0.55F, 0.62F, 0.70F);

    public static final Grip SWORD = new Grip(0.92F, 0.86F, 1.42F, 1.36F, 0.94F,
            0.42F, 0.70F, 1.50F, 0.80F, 1.85F, 1.22F, 1.10F);

    public static final Grip CHOKUTO = new Grip(0.88F, 0.92F, 0.96F, 1.02F, 1.00F,
            0.74F, 0.70F, 0.96F, 1.05F, 1.25F, 0.86F, 0.94F);

    /** Classifies the held item by its registry path (and sword type), falling back to unarmed. */
    public static int code(ItemStack held) {
        // A null stack, or one the m_41619_ check accepts, is unarmed before any registry lookup
        // happens.
        if (held == null || held.m_41619_()) return UNARMED_CODE;
        String path = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_()).m_135815_();
        // Order matters: throwing-weapon names win first, then chokuto names, then swords. So a
        // path holding both "kusanagi" and "blade" gives CHOKUTO_CODE, and a SwordItem whose path
        // holds "kunai" gives KUNAI_CODE.
        if (path.contains("kunai") || path.contains("shuriken") || path.contains("senbon")) {
            return KUNAI_CODE;
        }
        if (path.contains("chokuto") || path.contains("kusanagi")) return CHOKUTO_CODE;
        if (held.m_41720_() instanceof SwordItem || path.contains("katana")
                || path.contains("blade") || path.contains("sword")) return SWORD_CODE;
        return UNARMED_CODE;
    }

    public static Grip grip(int code) {
        return switch (code) {
            case KUNAI_CODE -> KUNAI;
            case SWORD_CODE -> SWORD;
            case CHOKUTO_CODE -> CHOKUTO;
            default -> UNARMED;
        };
    }

    private static void requireRange(float value, float min, float max, String field) {
        // The explicit NaN test is needed because every comparison with NaN is false; infinities
        // already fail the bounds.
        if (value < min || value > max || Float.isNaN(value)) {
            throw new IllegalArgumentException("NydoArmedCameraProfiles." + field + " fuera de rango: " + value);
        }
    }

    private NydoArmedCameraProfiles() {
    }
}
