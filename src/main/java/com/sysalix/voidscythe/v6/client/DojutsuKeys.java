/*
 * Declares four key mappings in one category. At the end of each client tick, it compares every
 * key's held state with the previous tick's state and sends DojutsuActionMessage(index, pressed)
 * on V6Network.CHANNEL. PRIMARY, SECONDARY and SUMMON_PATH resend their press every tick while
 * held. CYCLE sends a press only on its first held tick. Every key sends exactly one release when
 * let go.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.network.DojutsuActionMessage;
import com.sysalix.voidscythe.v6.network.V6Network;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.lwjgl.glfw.GLFW;

public final class DojutsuKeys {
    private static final String CATEGORY = "key.categories.voidscythe.dojutsu";
    public static final KeyMapping PRIMARY = new KeyMapping("key.voidscythe.dojutsu_primary", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);
    public static final KeyMapping SECONDARY = new KeyMapping("key.voidscythe.dojutsu_secondary", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);
    public static final KeyMapping SUMMON_PATH = new KeyMapping("key.voidscythe.dojutsu_summon_path", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);
    public static final KeyMapping CYCLE = new KeyMapping("key.voidscythe.dojutsu_cycle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_J, CATEGORY);

    /**
     * zDown, xDown, fDown and altDown hold the previous tick's state for PRIMARY, SECONDARY,
     * SUMMON_PATH and CYCLE, in that order. Each is overwritten by syncHeld's return value every
     * tick.
     */
    private static boolean zDown;
    private static boolean xDown;
    private static boolean fDown;
    private static boolean altDown;

    private DojutsuKeys() {
    }

    public static final class Registration {
        private Registration() {
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Client tick events fire for both phases, so only END is handled. Otherwise every key
        // would be sampled and sent twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        // The first argument is the index carried in the message: 0 through 3 in this order.
        // Changing it changes which action the message names.
        zDown = syncHeld(0, PRIMARY.m_90857_(), zDown, true);
        xDown = syncHeld(1, SECONDARY.m_90857_(), xDown, true);
        fDown = syncHeld(2, SUMMON_PATH.m_90857_(), fDown, true);
        altDown = syncHeld(3, CYCLE.m_90857_(), altDown, false);
    }

    // Sends a press every tick while held (or only on the first tick if not repeating) and a release once.
    private static boolean syncHeld(int key, boolean down, boolean wasDown, boolean repeatWhileHeld) {
        // Example: a repeating key held for three ticks sends three presses and then one release.
        // CYCLE held for three ticks sends one press and one release.
        if (down && (repeatWhileHeld || !wasDown)) {
            V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(key, true));
        } else if (!down && wasDown) {
            V6Network.CHANNEL.sendToServer(new DojutsuActionMessage(key, false));
        }
        return down;
    }
}
