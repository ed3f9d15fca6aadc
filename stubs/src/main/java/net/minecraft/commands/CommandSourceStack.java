// Stand-in for net.minecraft.commands.CommandSourceStack (Minecraft 1.20.1): who runs a command, where, with which
// permission level; feedback goes to its CommandSource.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType ERROR_NOT_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final CommandSource source;
    private final Vec3 worldPosition;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 worldPosition, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.worldPosition = worldPosition;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** getPosition */
    public Vec3 m_81371_() { return worldPosition; }

    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** getServer */
    public MinecraftServer m_81377_() { return server; }

    /** getEntity (may be null) */
    public Entity m_81373_() { return entity; }

    /** getPlayer (null when the source is not a player) */
    public ServerPlayer m_230896_() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        ServerPlayer player = m_230896_();
        if (player == null) throw ERROR_NOT_PLAYER.create();
        return player;
    }




    /** the feedback target */
    public CommandSource source() { return source; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        // The allowLogging flag is ignored in this stub; in Minecraft a true flag also relays the
        // message to operators and the server log, and a silent source sends nothing.
        if (source.m_6999_()) source.m_213846_(message.get());
    }

    /** sendFailure: printed through the source, marked "[failure] " */
    public void m_81352_(Component message) {
        if (source.m_7028_()) {
            // Unlike Minecraft, which sends the failure message in red with no prefix, this stub
            // puts "[failure] " in front of it.
            source.m_213846_(Component.m_237113_("[failure] ").m_7220_(message).m_130940_(ChatFormatting.RED));
        }
    }
}
