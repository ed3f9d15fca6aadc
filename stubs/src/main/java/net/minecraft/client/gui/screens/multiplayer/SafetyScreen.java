// Stand-in for net.minecraft.client.gui.screens.multiplayer.SafetyScreen (Minecraft 1.20.1): the online-play warning, returning to its parent.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Closing returns to the parent; no buttons are added here.
 */
public class SafetyScreen extends Screen {
    private final Screen lastScreen;

    public SafetyScreen(Screen lastScreen) {
        super(Component.m_237115_("multiplayerWarning.header"));
        this.lastScreen = lastScreen;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
