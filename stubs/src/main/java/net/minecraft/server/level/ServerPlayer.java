// Stand-in for net.minecraft.server.level.ServerPlayer (Minecraft 1.20.1): a player on the server, with its
// connection, game mode, advancements and open menu. System messages are printed, prefixed with the player's name.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    public int f_8943_;
    private final PlayerAdvancements advancements;
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int containerCounter;
    private net.minecraft.world.entity.Entity camera;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
        this.advancements = new PlayerAdvancements(this);
    }

    /** The entity whose view the player sees (itself unless set). */
    public net.minecraft.world.entity.Entity m_8954_() { return camera == null ? this : camera; }
    public void m_9213_(net.minecraft.world.entity.Entity entity) { camera = entity == null ? this : entity; }
    /** A sound only this player hears: sent to its client, which does not exist here. */
    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) { }
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    /** The permission level the server gives this player's profile (its operator list). */
    @Override public int m_8088_() { return f_8924_.m_129944_(m_36316_()); }
    public PlayerAdvancements m_8960_() { return advancements; }
    public ServerStatsCounter m_8951_() { return stats; }

    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    public boolean m_143403_(GameType mode) { return f_8941_.m_143473_(mode); }

    /** Opens the provider's menu for this player; returns its container id. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }
    /** Closes the open menu, back to the player's own. */
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** Moves the player to the position in the given level (leaving its old level if different). */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != m_9236_()) {
            m_284548_().removeEntity(this);
            changeDimension(level, null);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
    }

    public void m_240418_(Component message, boolean overlay) {
        // The overlay flag is ignored; the real player shows such messages above the hotbar.
        System.out.println("[" + m_36316_().getName() + "] " + message.getString());
    }
}
