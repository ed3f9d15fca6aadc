// Stand-in for the Forge dedicated-server start (FML mod loading + the server's main loop): the host's part only.
// It constructs the @Mod classes found next to VoidScytheMod (and the installed library mods), runs what the
// VoidScytheModMixin adds to the VoidScytheMod constructor, registers the @Mod.EventBusSubscriber classes by Forge's
// rule, fires the loading events, starts one server with the overworld, a level for each data pack dimension and one
// player, then runs commands as that player, ticking the server after each one. The client part (startClient, or
// -Dforge.dist=CLIENT) adds the client's side of an integrated game: the Dist.CLIENT subscribers, the client loading
// events, and the local player in a client level.
package net.minecraftforge.server.standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.LogicalSide;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.registries.RegistryManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class ServerLauncher {
    private static final String MAIN_MOD_CLASS = "com.sysalix.voidscythe.VoidScytheMod";
    private static final String MIXIN_BOOTSTRAP_CLASS = "com.sysalix.voidscythe.v6.V6Bootstrap";
    /** Library mods installed next to the project's jar (their stand-ins carry a @Mod start of their own). */
    private static final List<String> LIBRARY_MODS = List.of("net.minecraftforge.common.ForgeMod", "grillo78.clothes_mod.ClothesMod");

    /** A constructed mod: its id, instance and loading context (whose extension holds the mod bus). */
    public record LoadedMod(String modId, Object instance, ModLoadingContext context) {
        public IEventBus bus() {
            return context.extension().getModEventBus();
        }
    }

    /** What start() gives back. */
    public record Handle(MinecraftServer server, ServerLevel level, ServerPlayer player, List<LoadedMod> mods) {
    }

    /**
     * What startClient() gives back: the client, its player and level, the HUD overlays by id and the client command
     * dispatcher.
     */
    public record ClientHandle(Minecraft minecraft, LocalPlayer player, ClientLevel level, Map<ResourceLocation, IGuiOverlay> overlays,
            CommandDispatcher<CommandSourceStack> commands) {
    }

    /** -Dforge.dist=CLIENT starts the program as a client (an integrated game) instead of a dedicated server. */
    public static final String DIST_PROPERTY = "forge.dist";

    private static Handle handle;
    private static ClientHandle client;
    /** A subscriber for the client only: its class, its mod and whether it is on the mod bus. */
    private record ClientSubscriber(Class<?> type, LoadedMod owner, boolean modBus) {
        void register() {
            ModLoadingContext.setActive(owner.context());
            (modBus ? owner.bus() : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    private static final List<ClientSubscriber> clientSubscribers = new ArrayList<>();
    /** Whether the client subscribers are on the mod buses (once for good) and on the Forge bus (until stopClient). */
    private static boolean clientOnModBuses, clientOnForgeBus;
    private static final Map<ResourceLocation, IGuiOverlay> overlays = new LinkedHashMap<>();
    private static boolean clientLoaded;

    private ServerLauncher() {
    }

    public static void main(String[] args) throws IOException {
        boolean asClient = "CLIENT".equalsIgnoreCase(System.getProperty(DIST_PROPERTY));
        if (asClient) FMLEnvironment.dist = Dist.CLIENT;
        start();
        if (asClient) startClient();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop") || line.equals("/stop")) break;
            if (asClient) runClientCommand(line); else runCommand(line);
            tick();
            if (asClient) clientTick();
        }
        if (asClient) stopClient();
        stop();
    }

    /** Loads the mods and starts the server (once); does not read stdin. */
    public static synchronized Handle start() {
        if (handle != null) return handle;
        List<Class<?>> classes = scanModClasses();

        // 1. construct the mods (Forge knows every mod id before it constructs any)
        Map<Class<?>, String> modClasses = new LinkedHashMap<>();
        for (String name : LIBRARY_MODS) {
            try {
                Class<?> c = Class.forName(name, false, ServerLauncher.class.getClassLoader());
                modClasses.put(c, c.getAnnotation(Mod.class).value());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("library mod stand-in missing: " + name, e);
            }
        }
        List<Class<?>> projectMods = new ArrayList<>();
        for (Class<?> c : classes) if (annotation(c, Mod.class) != null) projectMods.add(c);
        projectMods.sort((a, b) -> a.getName().equals(MAIN_MOD_CLASS) ? -1 : b.getName().equals(MAIN_MOD_CLASS) ? 1
                : a.getAnnotation(Mod.class).value().compareTo(b.getAnnotation(Mod.class).value()));
        for (Class<?> c : projectMods) modClasses.put(c, c.getAnnotation(Mod.class).value());
        modClasses.values().forEach(ModList.get()::addLoaded);

        List<LoadedMod> mods = new ArrayList<>();
        for (Map.Entry<Class<?>, String> e : modClasses.entrySet()) {
            ModLoadingContext context = new ModLoadingContext(e.getValue());
            ModLoadingContext.setActive(context);
            Object instance = construct(e.getKey(), context.extension());
            if (e.getKey().getName().equals(MAIN_MOD_CLASS)) {
                // what VoidScytheModMixin injects at the end of the VoidScytheMod constructor
                invokeStatic(MIXIN_BOOTSTRAP_CLASS, "initialize", IEventBus.class, FMLJavaModLoadingContext.get().getModEventBus());
            }
            mods.add(new LoadedMod(e.getValue(), instance, context));
            System.out.println("[launcher] constructed mod " + e.getValue() + " (" + e.getKey().getName() + ")");
        }

        // 2. event subscribers of constructed mods; an empty modid means the first constructed project mod
        String defaultModId = projectMods.isEmpty() ? null : modClasses.get(projectMods.get(0));
        Map<String, Integer> subscriberCounts = new LinkedHashMap<>();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = annotation(c, Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            String modId = sub.modid().isEmpty() ? defaultModId : sub.modid();
            LoadedMod owner = mods.stream().filter(m -> m.modId().equals(modId)).findFirst().orElse(null);
            if (owner == null) continue;
            if (!Arrays.asList(sub.value()).contains(Dist.DEDICATED_SERVER)) {
                clientSubscribers.add(new ClientSubscriber(c, owner, sub.bus() == Mod.EventBusSubscriber.Bus.MOD));
            }
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            ModLoadingContext.setActive(owner.context());
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? owner.bus() : MinecraftForge.EVENT_BUS).register(c);
            subscriberCounts.merge(modId, 1, Integer::sum);
        }
        clientOnModBuses = clientOnForgeBus = FMLEnvironment.dist == Dist.CLIENT;
        subscriberCounts.forEach((id, n) -> System.out.println("[launcher] registered " + n + " event subscriber classes of " + id));

        // 3. loading events on each mod bus
        for (ForgeRegistry<?> registry : RegistryManager.getRegistries()) {
            fireOnModBuses(mods, new RegisterEvent(registry.getRegistryKey(), registry));
        }
        fireOnModBuses(mods, new RegisterCapabilitiesEvent());
        ForgeHooks.modifyAttributes(event -> fireOnModBuses(mods, event));
        fireOnModBuses(mods, new FMLCommonSetupEvent());
        ForgeRegistry<CreativeModeTab> tabs = RegistryManager.get(ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab")));
        for (Map.Entry<ResourceKey<CreativeModeTab>, CreativeModeTab> tab : tabs.getEntries()) {
            fireOnModBuses(mods, new BuildCreativeModeTabContentsEvent(tab.getValue(), tab.getKey(), true));
        }
        ModLoadingContext.setActive(new ModLoadingContext("minecraft"));

        // 4. the server, its overworld and the player
        MinecraftServer server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(server);
        ServerLevel level = new ServerLevel(server, Level.f_46428_);
        // the data pack dimensions: a level for each data/<namespace>/dimension/<name>.json
        new ClasspathResourceManager("data").m_214159_("dimension", id -> id.m_135815_().endsWith(".json")).keySet().forEach(file -> {
            String name = file.m_135815_().substring("dimension/".length(), file.m_135815_().length() - ".json".length());
            new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(file.m_135827_(), name)));
        });
        MinecraftForge.EVENT_BUS.post(new AddReloadListenerEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // a real server has ticked before a player joins: one second of the server's own ticks
        for (int i = 0; i < 20; i++) server.m_5705_(() -> true);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)), "Steve");
        ServerPlayer player = new ServerPlayer(server, level, profile);
        server.m_6846_().m_5749_(profile);
        server.m_6846_().addPlayer(player);
        LocalConnection.setPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        System.out.println("[launcher] server started: " + player.m_36316_().getName() + " joined " + level.m_46472_().m_135782_());

        handle = new Handle(server, level, player, Collections.unmodifiableList(mods));
        return handle;
    }

    /** Runs one command line as the player; returns the lines printed meanwhile (also written to stdout). */
    public static List<String> runCommand(String line) {
        Handle h = start();
        String command = line.startsWith("/") ? line.substring(1) : line;
        return captureOutput(() -> h.server().m_129892_().m_230957_(commandSource(h), command));
    }

    /** Runs the task; returns the lines it printed (also written to stdout). */
    public static List<String> captureOutput(Runnable task) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(new TeeStream(original, captured), true, StandardCharsets.UTF_8));
        try {
            task.run();
        } finally {
            System.out.flush();
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        return text.isEmpty() ? List.of() : List.of(text.split("\\R"));
    }

    /**
     * Starts the client side of an integrated game on the running server (Forge's rule for FMLEnvironment.dist =
     * CLIENT): registers the Dist.CLIENT subscribers, fires the client loading events once (key mappings, overlays,
     * reload listeners, particle providers, layer definitions, renderers, client setup; then the renderers are built and
     * AddLayers fired, as the first resource load does), and logs the local player in: a LocalPlayer in a ClientLevel
     * under the server player's id and profile, set as Minecraft's player, level and camera, and a fresh client command
     * dispatcher (RegisterClientCommandsEvent). Until stopClient() the side is CLIENT for everything in this JVM.
     */
    public static synchronized ClientHandle startClient() {
        Handle h = start();
        if (client != null) return client;
        try {
            return clientLogin(h);
        } catch (RuntimeException | Error e) {
            leaveClientSide(Minecraft.m_91087_());
            throw e;
        }
    }

    private static ClientHandle clientLogin(Handle h) {
        FMLEnvironment.dist = Dist.CLIENT;
        for (ClientSubscriber sub : clientSubscribers) {
            if (sub.modBus() ? !clientOnModBuses : !clientOnForgeBus) sub.register();
        }
        clientOnModBuses = clientOnForgeBus = true;
        Minecraft mc = Minecraft.m_91087_();
        if (!clientLoaded) {
            clientLoaded = true;
            fireOnModBuses(h.mods(), new RegisterKeyMappingsEvent(mc.f_91066_));
            fireOnModBuses(h.mods(), new RegisterGuiOverlaysEvent(overlays));
            fireOnModBuses(h.mods(), new RegisterClientReloadListenersEvent());
            fireOnModBuses(h.mods(), new RegisterParticleProvidersEvent());
            fireOnModBuses(h.mods(), new EntityRenderersEvent.RegisterLayerDefinitions());
            fireOnModBuses(h.mods(), new EntityRenderersEvent.RegisterRenderers());
            fireOnModBuses(h.mods(), new FMLClientSetupEvent());
            mc.m_91290_().m_6213_(mc.m_91098_());
            fireOnModBuses(h.mods(), new EntityRenderersEvent.AddLayers(new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(),
                    mc.m_91289_(), mc.m_91290_().m_234586_(), mc.m_167973_(), mc.m_91304_(), mc.f_91062_)));
            ModLoadingContext.setActive(new ModLoadingContext("minecraft"));
        }
        ServerPlayer sp = h.player();
        ClientLevel level = new ClientLevel(sp.m_9236_().m_46472_());
        LocalPlayer player = new LocalPlayer(mc, level, new ClientPacketListener(), sp.m_36316_());
        player.m_20359_(sp);
        level.m_104630_(sp.m_19879_(), player);
        mc.f_91073_ = level;
        mc.f_91074_ = player;
        mc.f_91075_ = player;
        CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(commands));
        client = new ClientHandle(mc, player, level, Collections.unmodifiableMap(overlays), commands);
        System.out.println("[launcher] client started: " + player.m_36316_().getName() + " in the client level " + level.m_46472_().m_135782_());
        return client;
    }

    /**
     * One client tick: the ClientTickEvent, START and END (key mappings are read by its handlers), with the open
     * screen's tick between them.
     */
    public static void clientTick() {
        ClientHandle c = startClient();
        NetworkEvent.Context.runClientWork();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (c.minecraft().f_91080_ != null) c.minecraft().f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /**
     * Types a command on the client (Forge's ClientCommandHandler): a command the client dispatcher knows runs there,
     * its errors going to the player; any other goes to the server. Returns the lines printed meanwhile.
     */
    public static List<String> runClientCommand(String line) {
        ClientHandle c = startClient();
        String command = line.startsWith("/") ? line.substring(1) : line;
        String name = command.split(" ", 2)[0];
        if (c.commands().getRoot().getChild(name) == null) return runCommand(command);
        LocalPlayer p = c.player();
        CommandSourceStack source = new CommandSourceStack(p::m_213846_, p.m_20182_(), null, 4, p.m_7755_().getString(), p.m_5446_(), null, p);
        return captureOutput(() -> {
            ParseResults<CommandSourceStack> parse = c.commands().parse(command, source);
            try {
                c.commands().execute(parse);
            } catch (CommandSyntaxException e) {
                source.m_81352_(Component.m_237113_(e.getMessage()));
            }
        });
    }

    /**
     * Handles the client-bound work still queued, logs the local player out (ClientPlayerNetworkEvent.LoggingOut), takes
     * the Dist.CLIENT subscribers off the Forge bus, clears Minecraft's player, level, camera and screen, and makes the
     * side a dedicated server again.
     */
    public static synchronized void stopClient() {
        if (client == null) return;
        Minecraft mc = client.minecraft();
        NetworkEvent.Context.runClientWork();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(client.player()));
        leaveClientSide(mc);
        System.out.println("[launcher] client stopped");
    }

    private static void leaveClientSide(Minecraft mc) {
        mc.m_91152_(null);
        mc.f_91074_ = null;
        mc.f_91073_ = null;
        mc.f_91075_ = null;
        for (ClientSubscriber sub : clientSubscribers) {
            if (!sub.modBus()) MinecraftForge.EVENT_BUS.unregister(sub.type());
        }
        clientOnForgeBus = false;
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        client = null;
    }

    /**
     * The player's command source: feedback goes to the player (printed), the player's permission level (the launcher
     * puts the player on the operator list, as the owner of a new dedicated server ops themselves).
     */
    private static CommandSourceStack commandSource(Handle h) {
        ServerPlayer p = h.player();
        return new CommandSourceStack(p::m_213846_, p.m_20182_(), p.m_284548_(), p.m_8088_(), p.m_7755_().getString(), p.m_5446_(), h.server(), p);
    }

    /**
     * One server tick. The server's own tick runs the queued tasks and ticks every level with all its entities
     * (players included); the Forge tick events are posted around it: ServerTickEvent, LevelTickEvent for each level
     * and PlayerTickEvent for each player, START before and END after.
     */
    public static void tick() {
        Handle h = start();
        MinecraftServer server = h.server();
        // This is always true here. A real server's tick gets a test of the time left before the
        // next tick is due.
        BooleanSupplier haveTime = () -> true;
        List<ServerLevel> levels = new ArrayList<>();
        server.m_129785_().forEach(levels::add);
        List<ServerPlayer> players = new ArrayList<>(server.m_6846_().m_11314_());
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, server));
        // Forge posts each level's START and END around that level's own tick, and each player's
        // around that player's tick inside it. Here every START comes before the server tick and
        // every END after it.
        for (ServerLevel level : levels) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
        }
        for (ServerPlayer player : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        server.m_5705_(haveTime);
        for (ServerPlayer player : players) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        for (ServerLevel level : levels) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, server));
    }

    /** Logs the player out and stops the server. */
    public static synchronized void stop() {
        if (handle == null) return;
        // Here the player logs out before ServerStoppingEvent. A real server posts
        // ServerStoppingEvent when it begins to stop, and only then removes its players.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(handle.player()));
        handle.server().m_6846_().m_11286_(handle.player());
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(handle.server()));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(handle.server()));
        ServerLifecycleHooks.handleServerStopped(handle.server());
        LocalConnection.setPlayer(null);
        System.out.println("[launcher] server stopped");
    }

    private static void fireOnModBuses(List<LoadedMod> mods, Event event) {
        for (LoadedMod mod : mods) {
            ModLoadingContext.setActive(mod.context());
            mod.bus().post(event);
        }
    }

    /** Forge's constructor choice: (FMLJavaModLoadingContext), (IEventBus) or no arguments. */
    private static Object construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            for (Constructor<?> ctor : modClass.getDeclaredConstructors()) {
                Class<?>[] p = ctor.getParameterTypes();
                if (p.length == 1 && p[0] == FMLJavaModLoadingContext.class) return newInstance(ctor, context);
                if (p.length == 1 && p[0] == IEventBus.class) return newInstance(ctor, context.getModEventBus());
            }
            return newInstance(modClass.getDeclaredConstructor());
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException("no usable constructor in @Mod class " + modClass.getName(), e);
        }
    }

    private static Object newInstance(Constructor<?> ctor, Object... args) {
        try {
            ctor.setAccessible(true);
            return ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("constructing " + ctor.getDeclaringClass().getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invokeStatic(String className, String method, Class<?> paramType, Object arg) {
        try {
            Class.forName(className, true, ServerLauncher.class.getClassLoader()).getMethod(method, paramType).invoke(null, arg);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(className + "." + method + " failed", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every class of the directory or jar that holds VoidScytheMod; classes that fail to load are skipped. */
    private static List<Class<?>> scanModClasses() {
        ClassLoader loader = ServerLauncher.class.getClassLoader();
        String resource = MAIN_MOD_CLASS.replace('.', '/') + ".class";
        URL url = loader.getResource(resource);
        if (url == null) throw new IllegalStateException(resource + " is not on the class path");
        List<String> names = new ArrayList<>();
        try {
            if (url.getProtocol().equals("jar")) {
                try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                    for (JarEntry e : Collections.list(jar.entries())) {
                        if (e.getName().endsWith(".class")) names.add(e.getName());
                    }
                }
            } else {
                Path file = Paths.get(url.toURI());
                Path root = file;
                for (int i = 0; i < resource.split("/").length; i++) root = root.getParent();
                try (Stream<Path> walk = Files.walk(root)) {
                    Path r = root;
                    walk.filter(p -> p.toString().endsWith(".class")).forEach(p -> names.add(r.relativize(p).toString().replace(File.separatorChar, '/')));
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the mod classes", e);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.equals("module-info.class") || n.endsWith("package-info.class")) continue;
            try {
                classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, loader));
            } catch (Throwable ignored) {
                // a class the host cannot load is skipped, as Forge's scan skips what it cannot read
            }
        }
        return classes;
    }

    /** The annotation, or null also when reading the class's annotations fails. */
    private static <A extends java.lang.annotation.Annotation> A annotation(Class<?> c, Class<A> type) {
        try {
            return c.getAnnotation(type);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Writes to two streams. */
    private static final class TeeStream extends OutputStream {
        private final OutputStream a, b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int x) throws IOException {
            a.write(x);
            b.write(x);
        }

        @Override
        public void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }

        @Override
        public void flush() throws IOException {
            a.flush();
            b.flush();
        }
    }
}
