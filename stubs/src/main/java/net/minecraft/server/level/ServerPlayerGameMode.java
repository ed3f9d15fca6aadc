// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft 1.20.1): a server player's game mode.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return gameModeForPlayer; }

    /** Changes the mode (and the player's abilities); false if it already was that mode. */
    public boolean m_143473_(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        gameModeForPlayer = mode;
        mode.m_46398_(player.m_150110_());
        return true;
    }
}
