// Stand-in for net.minecraft.commands.arguments.selector.EntitySelector (Minecraft 1.20.1): a parsed entity target
// (player name, UUID, or @s/@p/@r/@a/@e without options), resolved against a command source.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    private static final SimpleCommandExceptionType ERROR_SELECTORS_NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    private static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private final char kind;          // 's', 'p', 'r', 'a', 'e', or 0 for a name/UUID
    private final String playerName;
    private final UUID entityUUID;

    private EntitySelector(char kind, String playerName, UUID entityUUID) {
        this.kind = kind;
        this.playerName = playerName;
        this.entityUUID = entityUUID;
    }

    /** reads a selector, player name or UUID */
    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandSyntaxException.at(reader, "Missing selector type");
            char kind = reader.read();
            if ("sprae".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw CommandSyntaxException.at(reader, "Unknown selector type '@" + kind + "'");
            }
            // Any option list is refused here, whereas Minecraft parses options such as limit,
            // distance, sort and type inside the brackets.
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                int optionStart = reader.getCursor();
                String option = reader.readUnquotedString();
                reader.setCursor(optionStart);
                throw CommandSyntaxException.at(reader, "Unknown option '" + option + "'");
            }
            return new EntitySelector(kind, null, null);
        }
        int nameStart = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(nameStart, reader.getCursor());
        if (text.isEmpty() || text.length() > 16 && !text.contains("-")) {
            reader.setCursor(start);
            throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
        }
        try {
            return new EntitySelector((char) 0, null, UUID.fromString(text));
        } catch (IllegalArgumentException e) {
            if (text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            return new EntitySelector((char) 0, text, null);
        }
    }

    /** getMaxResults */
    public int m_121138_() { return kind == 'a' || kind == 'e' ? Integer.MAX_VALUE : 1; }

    /** includesEntities: may select non-players */
    public boolean m_121159_() { return kind == 'e' || kind == 's' || entityUUID != null; }

    /** isSelfSelector */
    public boolean m_121162_() { return kind == 's'; }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (kind != 0 && !source.m_6761_(2)) throw ERROR_SELECTORS_NOT_ALLOWED.create();
    }

    /** findEntities */
    public List<? extends Entity> m_121160_(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<Entity> result = new ArrayList<>();
        if (playerName != null) {
            ServerPlayer player = source.m_81377_().m_6846_().m_11255_(playerName);
            if (player != null) result.add(player);
            return result;
        }
        if (entityUUID != null) {
            ServerPlayer player = source.m_81377_().m_6846_().m_11259_(entityUUID);
            // Only the source's own level is searched for a non-player UUID; Minecraft checks
            // every level of the server.
            Entity entity = player != null ? player : source.m_81372_().m_8791_(entityUUID);
            if (entity != null) result.add(entity);
            return result;
        }
        switch (kind) {
            case 's' -> {
                Entity self = source.m_81373_();
                if (self != null) result.add(self);
            }
            case 'e' -> {
                // Only entities in the source's level are listed; Minecraft's @e without options
                // covers all levels.
                for (Entity entity : source.m_81372_().m_8583_()) {
                    if (entity.m_6084_()) result.add(entity);
                }
            }
            default -> result.addAll(m_121166_(source));
        }
        return result;
    }

    /** findPlayers */
    public List<ServerPlayer> m_121166_(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> result = new ArrayList<>();
        if (playerName != null || entityUUID != null) {
            for (Entity entity : m_121160_(source)) {
                if (entity instanceof ServerPlayer player) result.add(player);
            }
            return result;
        }
        if (kind == 's') {
            if (source.m_81373_() instanceof ServerPlayer player) result.add(player);
            return result;
        }
        List<ServerPlayer> players = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        // Dead players are dropped for @a as well as @p and @r; in Minecraft @a also selects dead
        // players.
        players.removeIf(p -> !p.m_6084_());
        switch (kind) {
            case 'p' -> {
                Vec3 pos = source.m_81371_();
                players.stream().min(Comparator.comparingDouble(p -> p.m_20182_().m_82557_(pos))).ifPresent(result::add);
            }
            case 'r' -> {
                if (!players.isEmpty()) result.add(players.get(ThreadLocalRandom.current().nextInt(players.size())));
            }
            default -> result.addAll(players);
        }
        return result;
    }

    /** findSinglePlayer */
    public ServerPlayer m_121163_(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = m_121166_(source);
        if (players.size() != 1) throw EntityArgument.NO_PLAYERS_FOUND.create();
        return players.get(0);
    }
}
