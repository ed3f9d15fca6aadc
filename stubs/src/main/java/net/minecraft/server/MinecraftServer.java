// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.20.1): holds the levels, the player list, the
// command dispatcher, the game rules and the tick counter; tasks handed to execute() run before the next tick.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> pendingTasks = new ArrayDeque<>();
    private Commands commands;
    private int tickCount;
    private boolean pvp = true;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Path worldDir;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final StructureTemplateManager structureTemplates = new StructureTemplateManager();

    /** A server whose world folder is ./world. */
    public MinecraftServer() { this(Path.of("world")); }
    public MinecraftServer(Path worldDir) { this.worldDir = worldDir; }

    /** Called by ServerLevel's constructor. */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public PlayerList m_6846_() { return playerList; }
    public GameRules m_129900_() { return gameRules; }
    public int m_129921_() { return tickCount; }
    public boolean m_129799_() { return pvp; }
    public ServerAdvancementManager m_129889_() { return advancements; }
    public RegistryAccess m_206579_() { return registryAccess; }
    public StructureTemplateManager m_236738_() { return structureTemplates; }
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()); }

    /** The operators' permission level (a dedicated server's op-permission-level, 4 by default). */
    public int m_7022_() { return 4; }
    /** A profile's permission level: the operators' level if it is on the operator list, else 0. */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? m_7022_() : 0; }

    public Commands m_129892_() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    /** Messages to the server console are printed. */
    @Override public void m_213846_(Component message) { System.out.println("[Server] " + message.getString()); }

    /** Queues a task for the server thread; it runs before the next tick. */
    public void execute(Runnable task) { pendingTasks.add(task); }

    /** One server tick: pending tasks, then every level. */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        // Tasks are always queued here, even from the server thread, where the game's execute runs
        // a task at once when no other task is running.
        Runnable task;
        while ((task = pendingTasks.poll()) != null) task.run();
        tickCount++;
        for (ServerLevel level : levels.values()) level.m_8793_(hasTimeLeft);
    }
}
