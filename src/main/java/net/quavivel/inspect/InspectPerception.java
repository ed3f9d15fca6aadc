package net.quavivel.inspect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Perception helpers built entirely on DojutsuEye.of, so a player with the dojutsu slot off has
 * none of these abilities.
 */
public final class InspectPerception {

    private InspectPerception() {}

    /** Mata pengamat, dibaca lewat {@link DojutsuEye#of}. */
    public static DojutsuEye eye(Player observer) {
        return DojutsuEye.of(observer);
    }

    public static boolean hasSharingan(Player player) {
        // True for any Uchiha eye, including Mangekyo, Rinnegan and RINNE_SHARINGAN, not just
        // Sharingan.
        return DojutsuEye.of(player).isUchiha();
    }

    public static boolean hasByakugan(Player player) {
        // True for Byakugan and Tenseigan.
        return DojutsuEye.of(player).isHyuga();
    }

    public static boolean hasDojutsu(Player player) {
        return !DojutsuEye.of(player).isNone();
    }

    /**
     * Mata tembus: saat ini setiap dojutsu bisa melihat entitas tak terlihat.
     */
    public static boolean canSeeInvisible(Player player) {
        return hasDojutsu(player);
    }

    /**
     * TRUE kalau target tersembunyi bagi pengamat: tak terlihat olehnya dan pengamat
     * tak punya mata tembus. Null di salah satu sisi dianggap tersembunyi.
     */
    public static boolean isHidden(Entity target, Player observer) {
        if (target == null || observer == null) return true;
        // Hidden only when the target is invisible to this observer and the observer has no
        // dojutsu; any eye at all reveals it.
        return target.m_20177_(observer) && !canSeeInvisible(observer);
    }
}
