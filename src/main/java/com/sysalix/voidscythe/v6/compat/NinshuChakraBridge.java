/*
 * Reads, spends, restores and syncs Ninshu Origins chakra through reflection, so this mod needs no
 * compile-time dependency on it. On first use, prepare() looks up four methods and stores them.
 * variables() fetches the player's variables object, and read() and write() call getData and
 * setData on it with the chakra keys. Any reflective failure marks the bridge unusable and logs
 * only the first error. Reads return -1 and writes return false whenever the bridge cannot be
 * used.
 */
package com.sysalix.voidscythe.v6.compat;

import java.lang.reflect.Method;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/// Reflective bridge to the Ninshu Origins chakra capability; methods are resolved at runtime.
public final class NinshuChakraBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("VoidScythe/NinshuCompat");
    private static final String MOD_ID = "ninshuorigins";
    /**
     * The type is passed as a class-name string, "java.lang.Integer", as the second argument to
     * getData and setData.
     */
    private static final String INTEGER_TYPE = Integer.class.getName();
    private static final String CURRENT_KEY = "Chakra";
    private static final String MAXIMUM_KEY = "MaxChakra";

    /**
     * initialized is set before the lookup runs, so a failed lookup is never retried. A later call
     * failure also clears usable for good, because prepare() then returns the stored false.
     */
    private static boolean initialized;
    private static boolean usable;
    private static boolean failureLogged;

    private static Method getPlayerVariables;
    private static Method getData;
    private static Method setData;
    private static Method sync;

    private NinshuChakraBridge() {}

    public static boolean shouldUse() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /**
     * Returns -1 when chakra cannot be read. Negative stored values are reported as 0.
     */
    public static int current(ServerPlayer player) {
        return read(player, CURRENT_KEY);
    }

    public static int maximum(ServerPlayer player) {
        return read(player, MAXIMUM_KEY);
    }

    /**
     * For example, with current 50, spending 30 writes 20. Spending 60 fails without writing. A
     * negative amount passes the check and writes current unchanged.
     */
    public static boolean spend(ServerPlayer player, int amount) {
        int current = current(player);
        if (current < 0 || current < amount) {
            return false;
        }
        return write(player, CURRENT_KEY, current - Math.max(0, amount));
    }

    /**
     * The result is capped at the maximum. For example, current 80, maximum 100 and amount 50
     * writes 100.
     */
    public static boolean restore(ServerPlayer player, int amount) {
        int current = current(player);
        int maximum = maximum(player);
        if (current < 0 || maximum < 0) {
            return false;
        }
        return write(player, CURRENT_KEY, Math.min(maximum, current + Math.max(0, amount)));
    }

    public static void forceSync(ServerPlayer player) {
        Object variables = variables(player);
        if (variables == null) return;
        try {
            sync.invoke(variables, player);
        } catch (ReflectiveOperationException exception) {
            fail(exception);
        }
    }

    private static int read(ServerPlayer player, String key) {
        Object variables = variables(player);
        if (variables == null) return -1;
        try {
            // A result that is not a Number is treated as unreadable and gives -1, just like a
            // failed call.
            Object value = getData.invoke(variables, key, INTEGER_TYPE);
            return value instanceof Number number ? Math.max(0, number.intValue()) : -1;
        } catch (ReflectiveOperationException exception) {
            fail(exception);
            return -1;
        }
    }

    private static boolean write(ServerPlayer player, String key, int value) {
        Object variables = variables(player);
        if (variables == null) return false;
        try {
            // setData is followed by sync, and true is returned only if both calls succeed.
            setData.invoke(variables, key, INTEGER_TYPE, Math.max(0, value));
            sync.invoke(variables, player);
            return true;
        } catch (ReflectiveOperationException exception) {
            fail(exception);
            return false;
        }
    }

    private static Object variables(ServerPlayer player) {
        if (!prepare()) return null;
        try {
            // getPlayerVariables is a static method, so it is invoked with a null target.
            return getPlayerVariables.invoke(null, player);
        } catch (ReflectiveOperationException exception) {
            fail(exception);
            return null;
        }
    }

    /**
     * Synchronized so the one-time lookup runs once even if several threads call it. The loaded
     * check runs before the cache, so the bridge stays off whenever the mod is absent.
     */
    private static synchronized boolean prepare() {
        if (!shouldUse()) return false;
        if (initialized) return usable;
        initialized = true;
        try {
            Class<?> capabilityUtils = Class.forName(
                "net.saberart.ninshuorigins.common.utils.CapabilityUtils");
            getPlayerVariables = capabilityUtils.getMethod("getPlayerVariables", Entity.class);
            // The variables class is taken from the getter's return type, so its name never needs
            // to be known.
            Class<?> variablesClass = getPlayerVariables.getReturnType();
            getData = variablesClass.getMethod("getData", String.class, String.class);
            setData = variablesClass.getMethod("setData", String.class, String.class, Object.class);
            sync = variablesClass.getMethod("sync", Entity.class);
            usable = true;
            LOGGER.info("Ninshu Origins chakra compatibility enabled.");
        } catch (ReflectiveOperationException exception) {
            fail(exception);
        }
        return usable;
    }

    /**
     * Every failure clears usable, but only the first one is logged, so repeated calls do not
     * flood the log.
     */
    private static void fail(Exception exception) {
        usable = false;
        if (!failureLogged) {
            failureLogged = true;
            LOGGER.error("Ninshu Origins is installed, but its chakra capability could not be accessed.", exception);
        }
    }
}
