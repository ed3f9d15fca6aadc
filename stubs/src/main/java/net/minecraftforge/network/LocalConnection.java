// Stand-in helper (no Forge counterpart): the one client connection of the in-process host. The launcher sets the
// server-side player of "the local client"; server-bound messages arrive from it, client-bound ones reach it.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public final class LocalConnection {
    private static ServerPlayer player;

    private LocalConnection() {
    }

    public static ServerPlayer getPlayer() { return player; }

    public static void setPlayer(ServerPlayer p) { player = p; }
}
