// Stand-in for net.minecraft.server.players.PlayerList (Minecraft 1.20.1): the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The operator list: the operators' profile ids. */
    private final Set<UUID> ops = new HashSet<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    /** Adds a player that has joined (and puts it into its level). */
    public void addPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        player.m_284548_().m_7967_(player);
    }
    public void m_11286_(ServerPlayer player) {
        players.remove(player);
        player.m_284548_().removeEntity(player);
    }

    /** Puts the profile on the operator list. */
    public void m_5749_(GameProfile profile) { ops.add(profile.getId()); }
    public boolean m_11303_(GameProfile profile) { return ops.contains(profile.getId()); }

    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    /** Sends a system message to every player. */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.m_240418_(message, overlay);
    }
}
