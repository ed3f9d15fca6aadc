/*
 * Sends combat animation commands from the server to the clients that can see a given player,
 * including that player's own client. play first passes the requested identifier through resolve,
 * which turns null, blank, "none" or any identifier failing isSafeAnimationId into "none", then
 * clamps duration and speed before sending one NYCombatAnimationMessage through
 * QuavivelNetwork.PACKET_HANDLER. clear sends the same message with "none", zero duration and
 * speed 1. The class keeps no changing state, so calls may come in any order.
 */
package net.quavivel.combat.animation;

import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.combat.network.NYCombatAnimationMessage;
import net.quavivel.network.QuavivelNetwork;

/**
 * 服务端向客户端发送战斗动画的桥梁。
 */
public final class PlayerAnimationCombatBridge {
    private static final int MAX_ANIMATION_ID_LENGTH = 96;
    /**
     * 400 ticks, which at Minecraft's 20 ticks per second is 20 seconds.
     */
    private static final int MAX_ANIMATION_DURATION_TICKS = 20 * 20;
    /**
     * Allows only lowercase letters, digits, underscore, dot, slash and hyphen; an uppercase
     * letter or a space anywhere in the identifier fails the match.
     */
    private static final Pattern SAFE_ANIMATION_ID = Pattern.compile("[a-z0-9_./-]+");
    private static final String LICENSED_BOUNDLESS_COMBAT = "combat/licensed_boundless/";
    private static final String LICENSED_BOUNDLESS_MOVEMENT = "movement/licensed_boundless/";

    public static final String COMBAT_IDLE = "combat/nydo/core/stance_neutral";
    public static final String COMBAT_GUARD_START = "combat/nydo/core/guard_enter";
    public static final String COMBAT_GUARD_HOLD = "combat/nydo/core/guard_hold";
    public static final String COMBAT_GUARD_WALK = "combat/nydo/core/guard_walk";
    public static final String COMBAT_WALK = "movement/nydo/combat_walk";
    public static final String COMBAT_GUARD_HIT = "combat/nydo/core/guard_impact";
    public static final String LIGHT_1 = "combat/nydo/core/light_straight";
    public static final String LIGHT_2 = "combat/nydo/core/light_hook";
    public static final String LIGHT_3 = "combat/nydo/core/light_spin";
    public static final String HEAVY_1 = "combat/nydo/core/heavy_rising";
    public static final String DASH_ATTACK = "combat/nydo/core/dash_strike";
    public static final String SHURIKEN_CHARGE = "combat/weapon/shuriken_charge";
    public static final String SHURIKEN_THROW = "combat/weapon/shuriken_throw";
    public static final String CORE_HANDSPRING = LICENSED_BOUNDLESS_COMBAT + "forward_handspring";
    public static final String CORE_ROLL_FORWARD = LICENSED_BOUNDLESS_MOVEMENT + "forward_roll";
    public static final String CORE_ROLL_BACK = LICENSED_BOUNDLESS_MOVEMENT + "backward_roll";
    public static final String CORE_FLIP_KICK = LICENSED_BOUNDLESS_COMBAT + "aerial_flip_kick";
    public static final String CORE_LANDING = "movement/nydo/landing_recovery";
    public static final String CORE_DROPKICK = LICENSED_BOUNDLESS_COMBAT + "flying_drop_kick";
    public static final String CORE_COUNTER_KICK = LICENSED_BOUNDLESS_COMBAT + "counter_kick";
    public static final String CORE_SPIN_KICK = LICENSED_BOUNDLESS_COMBAT + "rotating_kick";
    public static final String CORE_DOUBLE_KICK = LICENSED_BOUNDLESS_COMBAT + "aerial_double_kick";
    /**
     * Several dash constants share one identifier: DASH_FORWARD, DASH_LEFT and DASH_RIGHT all
     * equal CORE_HANDSPRING, and DASH_BACKWARD equals CORE_ROLL_BACK and DASH_BACKWARD_ALT.
     */
    public static final String DASH_FORWARD = LICENSED_BOUNDLESS_COMBAT + "forward_handspring";
    public static final String DASH_BACKWARD = LICENSED_BOUNDLESS_MOVEMENT + "backward_roll";
    public static final String DASH_LEFT = LICENSED_BOUNDLESS_COMBAT + "forward_handspring";
    public static final String DASH_RIGHT = LICENSED_BOUNDLESS_COMBAT + "forward_handspring";
    public static final String DASH_FORWARD_ALT = LICENSED_BOUNDLESS_MOVEMENT + "forward_roll";
    public static final String DASH_BACKWARD_ALT = LICENSED_BOUNDLESS_MOVEMENT + "backward_roll";
    public static final String DASH_LEFT_ALT = LICENSED_BOUNDLESS_COMBAT + "aerial_flip_kick";
    public static final String DASH_RIGHT_ALT = LICENSED_BOUNDLESS_COMBAT + "flying_drop_kick";

    public static void play(ServerPlayer player, String animation, int durationTicks, float speed) {
        // Shorthand that plays the animation unmirrored.
        play(player, animation, durationTicks, speed, false);
    }

    public static void play(ServerPlayer player, String animation, int durationTicks, float speed, boolean mirror) {
        if (player == null) {
            return;
        }
        String resolved = resolve(animation);
        // Keeps duration in 0..400, for example -5 becomes 0 and 1000 becomes 400.
        int safeDuration = Math.max(0, Math.min(durationTicks, MAX_ANIMATION_DURATION_TICKS));
        // NaN and infinities fall back to 1.0; finite speeds are held in 0.05..3.0, so 10 becomes
        // 3.0 and 0 becomes 0.05.
        float safeSpeed = Float.isFinite(speed) ? Math.max(0.05F, Math.min(speed, 3.0F)) : 1.0F;
        // A rejected identifier does not stop the send; the message still goes out with "none" and
        // the clamped duration.
        QuavivelNetwork.PACKET_HANDLER.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new NYCombatAnimationMessage(player.m_19879_(), resolved, safeDuration, safeSpeed, mirror)
        );
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // Same message fields resolve produces for a rejected identifier, with duration 0 and
        // speed 1.0.
        QuavivelNetwork.PACKET_HANDLER.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
            new NYCombatAnimationMessage(player.m_19879_(), "none", 0, 1.0F, false)
        );
    }

    private static String resolve(String animation) {
        if (animation == null) {
            return "none";
        }
        // Surrounding whitespace is removed before any check, so " combat/weapon/kunai_idle "
        // resolves to the trimmed identifier.
        String normalized = animation.trim();
        if (normalized.isEmpty() || "none".equals(normalized)) {
            return "none";
        }
        return isSafeAnimationId(normalized) ? normalized : "none";
    }

    private static boolean isSafeAnimationId(String animation) {
        // Length is checked before the pattern. The pattern allows a slash, so the leading-slash
        // test is what turns "/combat/x" into a rejection, and the ".." test rejects
        // "combat/../x", which the pattern alone would accept.
        return animation.length() <= MAX_ANIMATION_ID_LENGTH
            && !animation.startsWith("/")
            && !animation.startsWith("\\")
            && !animation.contains("..")
            && !animation.contains("\\")
            && SAFE_ANIMATION_ID.matcher(animation).matches();
    }

    private PlayerAnimationCombatBridge() {}
}
