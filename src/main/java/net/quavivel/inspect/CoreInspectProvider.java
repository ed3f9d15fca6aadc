/*
 * Adds the baseline rows for an inspected target to the shared InspectBuild in a fixed order. Name
 * and type come first when the observer has any eye, then distance, then health for creatures or
 * chakra for everything else. The DojutsuEye is resolved once and reused for both gates, and every
 * count passes through format so that whole values print without decimals.
 */
package net.quavivel.inspect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.Chakra;

/**
 * Baris dasar tiap HUD inspeksi: makhluk → jarak/HP, selain itu → jarak/chakra;
 * nama dan tipe hanya bagi pengamat bermata dojutsu.
 */
public final class CoreInspectProvider implements InspectProvider {

    public static final String KEY_CHAKRA   = "hud.quavivel.inspect.chakra";
    public static final String KEY_HEALTH   = "hud.quavivel.inspect.health";
    public static final String KEY_DISTANCE = "hud.quavivel.inspect.distance";
    public static final String KEY_TARGET   = "hud.quavivel.inspect.target";
    public static final String KEY_TYPE     = "hud.quavivel.inspect.type";

    private static final int COLOR_CHAKRA   = -10499856;
    private static final int COLOR_HEALTH   = -2070705;
    private static final int COLOR_DISTANCE = -6642516;
    private static final int COLOR_TARGET   = -1587081;
    private static final int COLOR_TYPE     = -2562838;

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public void contribute(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        DojutsuEye eye = DojutsuEye.of(observer);
        // Nama + tipe: hanya untuk pengamat yang memakai dojutsu.
        if (!eye.isNone()) {
            out.add(InspectRow.literal(KEY_TARGET, target.m_5446_().getString(), COLOR_TARGET));
            InspectTargets.Kind kind = InspectTargets.kindOf(target);
            out.add(InspectRow.translated(KEY_TYPE, kind.translationKey(), COLOR_TYPE));
        }
        // Jarak: baris literal dengan satu desimal.
        String distance = String.format("%.1f", observer.m_20270_(target)) + "m";
        // String.format without a Locale uses the JVM default, so the decimal separator may be a
        // comma; a distance of 12.345 becomes "12.3m".
        out.add(InspectRow.literal(KEY_DISTANCE, distance, COLOR_DISTANCE));
        // Creatures return right after the health row, so they never get a chakra row whatever the
        // observer's eye.
        if (InspectTargets.kindOf(target) == InspectTargets.Kind.CREATURE) {
            out.add(InspectRow.literal(KEY_HEALTH,
                    format(target.m_21223_()) + " / " + format(target.m_21233_()), COLOR_HEALTH));
            return;
        }
        // Mangekyo ke atas: baris chakra tidak ditampilkan oleh provider ini.
        if (eye.atLeast(DojutsuEye.MANGEKYO)) return;
        // Only non-Uchiha observers and Uchiha observers below Mangekyo reach this point, because
        // atLeast is false across lineages. A Byakugan observer therefore still sees this chakra
        // row.
        Chakra.Pathway pathway = Chakra.pathway(target);
        if (pathway == null) return;
        double max = pathway.getMax();
        if (max <= 0) return;
        out.add(InspectRow.literal(KEY_CHAKRA, format(pathway.getAmount()) + " / " + format(max), COLOR_CHAKRA));
    }

    /**
     * Prints the rounded integer when the value lies within 0.05 of it, and one decimal otherwise:
     * 19.97 becomes "20", while 7.5 becomes "7.5".
     */
    private static String format(double value) {
        long rounded = Math.round(value);
        if (Math.abs(value - rounded) < 0.05) {
            return Long.toString(rounded);
        }
        return String.format("%.1f", value);
    }
}
