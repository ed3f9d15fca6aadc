/*
 * Static pass-through class: views, accept and claim each forward their player and mission id
 * unchanged to NYDOMissionsService and return its result. The private constructor blocks
 * instantiation. ROOT_KEY is kept available as a public string constant.
 */
package net.quavivel.mission;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/**
 * Compatibility adapter only; every call delegates to
 * {@link NYDOMissionsService}.
 */
@Deprecated(forRemoval = false)
public final class NinjaMissionManager {
    public static final String ROOT_KEY = "quavivel:missions_v2";

    private NinjaMissionManager() {
    }

    public static List<NinjaMissionView> views(ServerPlayer player) {
        return NYDOMissionsService.views(player);
    }

    public static void accept(ServerPlayer player, String missionId) {
        NYDOMissionsService.accept(player, missionId);
    }

    public static void claim(ServerPlayer player, String missionId) {
        NYDOMissionsService.claim(player, missionId);
    }
}
