/*
 * Picks a combat input direction for a player. A non-null requested direction always wins.
 * Otherwise one is derived from the player's f_20902_ and f_20900_ values, read as forward and
 * strafe, and a null player gives NEUTRAL.
 */
package net.quavivel.combat.input;

import net.minecraft.server.level.ServerPlayer;

public final class CombatDirectionResolver {
    private static final float MOVEMENT_EPSILON = 0.15F;

    private CombatDirectionResolver() {
    }

    public static CombatInputDirection resolve(ServerPlayer player, CombatInputDirection requested) {
        if (player == null) {
            return CombatInputDirection.NEUTRAL;
        }
        float forward = player.f_20902_;
        float strafe = player.f_20900_;
        CombatInputDirection serverDirection;
        // Both axes under 0.15 in magnitude count as no movement. Otherwise the larger magnitude
        // wins, with ties going to forward, so forward 0.5 and strafe -0.8 gives RIGHT.
        if (Math.abs(forward) < MOVEMENT_EPSILON && Math.abs(strafe) < MOVEMENT_EPSILON) {
            serverDirection = CombatInputDirection.NEUTRAL;
        } else if (Math.abs(forward) >= Math.abs(strafe)) {
            serverDirection = forward >= 0.0F ? CombatInputDirection.FORWARD : CombatInputDirection.BACKWARD;
        } else {
            serverDirection = strafe >= 0.0F ? CombatInputDirection.LEFT : CombatInputDirection.RIGHT;
        }
        // 客户端请求的方向优先；服务端移动方向只在未提供请求方向时使用。
        if (requested == null) {
            return serverDirection;
        }
        return requested;
    }
}
