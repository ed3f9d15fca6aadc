// Stand-in for net.minecraft.client.gui.screens.ConfirmScreen (Minecraft 1.20.1): a yes/no screen that hands the answer to its callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.network.chat.Component;

/**
 * Escape answers false; unlike Minecraft, no yes or no buttons are added.
 */
public class ConfirmScreen extends Screen {
    protected final BooleanConsumer f_95649_;
    private final Component message;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message) {
        super(title);
        this.f_95649_ = callback;
        this.message = message;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            f_95649_.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
