package net.quavivel.customnpc;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared authority checks for NYDO-Custom-NPC administration.
 */
public final class NYDOCustomNpcPermissions {
    /** Requires permission level 2. */
    public static boolean canEdit(ServerPlayer player) {
        // Operator permission level 2 is required for every edit check.
        return player != null && player.m_20310_(2);
    }

    /** Also requires the player to be within 16 blocks of the block's center. */
    public static boolean canEditAt(ServerPlayer player, BlockPos pos) {
        // 256 is 16 squared; the check compares squared distance to the block center, so no square
        // root is needed.
        return canEdit(player) && pos != null && player.m_20275_(
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 256.0D;
    }

    private NYDOCustomNpcPermissions() {
    }
}
