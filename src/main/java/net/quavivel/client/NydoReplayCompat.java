package net.quavivel.client;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.Quavivel;

/**
 * Blocks Quavivel container screens from opening while a Replay Mod replay is being viewed. Replay
 * Mod is reached only by reflection, so the game runs with or without it.
 */
public final class NydoReplayCompat {

    private static final String NYDO_PACKAGE = "net.quavivel.";
    private static final MethodHandle REPLAY_MODULE;
    private static final MethodHandle REPLAY_HANDLER;

    static {
        MethodHandle module = null;
        MethodHandle handler = null;
        try {
            // Any failure here leaves both handles null, which turns every check below into "not
            // viewing a replay".
            Class<?> replayMod = Class.forName("com.replaymod.replay.ReplayModReplay");
            Field instance = replayMod.getDeclaredField("instance");
            Method getHandler = replayMod.getDeclaredMethod("getReplayHandler");
            // The field and method may not be public, so access is forced before they are turned
            // into handles.
            instance.setAccessible(true);
            getHandler.setAccessible(true);
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            module = lookup.unreflectGetter(instance);
            handler = lookup.unreflect(getHandler);
        } catch (ClassNotFoundException ignored) {
            // Replay Mod isn't installed : the compat is a no-op.
        } catch (ReflectiveOperationException | LinkageError | RuntimeException moved) {
            Quavivel.LOGGER.warn("Replay Mod is installed but its API has moved. "
                    + "Quavivel screens may open over a replay and freeze the client when JEI starts cold.", moved);
        }
        // Assigned once after the try so the final fields are set on every path, including the
        // failure paths.
        REPLAY_MODULE = module;
        REPLAY_HANDLER = handler;
    }

    /**
     * Registers the screen listener only when the reflective lookup succeeded.
     */
    public static void register() {
        if (REPLAY_MODULE != null) {
            MinecraftForge.EVENT_BUS.register(NydoReplayCompat.class);
        }
    }

    /** True while a replay is open. */
    public static boolean isViewingReplay() {
        if (REPLAY_MODULE == null) {
            return false;
        }
        // invoke() throws Throwable, so any failure inside Replay Mod counts as not viewing a
        // replay instead of spreading into event handling.
        try {
            Object module = REPLAY_MODULE.invoke();
            // A replay is open only when the module instance exists and it reports a non-null
            // replay handler.
            return module != null && REPLAY_HANDLER.invoke(module) != null;
        } catch (Throwable failed) {
            return false;
        }
    }

    // HIGHEST priority so we cancel before any normal handler observes the screen open.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Only container screens whose class lives under the Quavivel package are blocked; vanilla
        // and other mods' screens pass through.
        Screen opening = event.getNewScreen();
        if (!(opening instanceof AbstractContainerScreen<?>)
                || !opening.getClass().getName().startsWith(NYDO_PACKAGE) || !isViewingReplay()) {
            return;
        }

        event.setCanceled(true);

        // The cancelled screen's menu may still be the player's container menu.
        // Restore the player back to inventoryMenu in that case.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) opening;
        // Identity comparison: the menu is reset only if it is the very object the cancelled
        // screen was built on, leaving any other open menu alone.
        if (player != null && player.f_36096_ == screen.m_6262_()) {
            player.f_36096_ = player.f_36095_;
        }
    }

    private NydoReplayCompat() {}
}
