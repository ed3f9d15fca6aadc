// Stand-in for net.minecraft.client.gui.screens.OptionsScreen (Minecraft 1.20.1): the options screen, returning to its parent.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

/**
 * Closing returns to the parent; it adds no option buttons.
 */
public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
