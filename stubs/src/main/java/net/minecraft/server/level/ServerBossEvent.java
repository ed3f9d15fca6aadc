// Stand-in for net.minecraft.server.level.ServerBossEvent (Minecraft 1.20.1): a boss bar and the players seeing it.
package net.minecraft.server.level;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private boolean visible = true;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        super(java.util.UUID.randomUUID(), name, color, overlay);
    }

    /** getPlayers */
    public java.util.Collection<ServerPlayer> m_8324_() { return java.util.Collections.unmodifiableSet(players); }
    /**
     * Only records the player; the game's version also sends it the bar while visible.
     */
    public void m_6543_(ServerPlayer player) { players.add(player); }
    public void m_6539_(ServerPlayer player) { players.remove(player); }
    public void m_7706_() { players.clear(); }
    public void m_8321_(boolean visible) { this.visible = visible; }
}
