/*
 * Forge handlers that swap the stock title screen for NydoTitleScreen and run the menu music check
 * every client tick. register() must be called so these static @SubscribeEvent methods are
 * attached to the Forge bus. When the custom menu is switched off, a restore button is added to
 * the stock title screen. Clicking it saves the option as on and opens a stock TitleScreen, which
 * onScreenOpening then replaces with NydoTitleScreen.
 */
package net.quavivel.client.gui.mainmenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.ModClientConfig;

public final class NydoMainMenuHooks {

    public static void register() {
        MinecraftForge.EVENT_BUS.register(NydoMainMenuHooks.class);
    }

    private NydoMainMenuHooks() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the music check runs once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        NydoMenuMusic.enforce(Minecraft.m_91087_());
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onScreenOpening(ScreenEvent.Opening event) {
        if (!ModClientConfig.SPEC.isLoaded() || !ModClientConfig.MAINMENUCUSTOMNYDO.get()) {
            return;
        }
        Screen opening = event.getNewScreen();
        // Exact class match, so subclasses of TitleScreen are left unchanged.
        if (opening != null && opening.getClass() == TitleScreen.class) {
            event.setNewScreen(new NydoTitleScreen());
        }
    }

    @SubscribeEvent
    public static void onTitleScreenInit(ScreenEvent.Init.Post event) {
        if (!ModClientConfig.SPEC.isLoaded()
                || ModClientConfig.MAINMENUCUSTOMNYDO.get()
                || !ModClientConfig.MAINMENU_RESTORE_BUTTON.get()) {
            return;
        }
        Screen screen = event.getScreen();
        if (screen.getClass() != TitleScreen.class) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        Component label = Component.m_237115_("gui.quavivel.mainmenu.restore");
        Button restore = Button.m_253074_(label, b -> {
            ModClientConfig.MAINMENUCUSTOMNYDO.set(true);
            ModClientConfig.MAINMENUCUSTOMNYDO.save();
            mc.m_91152_(new TitleScreen());
        }).m_252987_(4, 4, mc.f_91062_.m_92852_(label) + 12, 20).m_253136_();
        event.addListener(restore);
    }
}
