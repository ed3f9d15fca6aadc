// Stand-in for net.minecraft.client.gui.components.MultiLineEditBox (Minecraft 1.20.1): a multi-line text area holding its value and character limit.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Keeps its text cut to the character limit, but unlike Minecraft it draws and narrates nothing
 * and has no cursor or value listener.
 */
public class MultiLineEditBox extends AbstractWidget {
    private final Font font;
    private final Component placeholder;
    private String value = "";
    private int characterLimit = Integer.MAX_VALUE;

    public MultiLineEditBox(Font font, int x, int y, int width, int height, Component placeholder, Component message) {
        super(x, y, width, height, message);
        this.font = font;
        this.placeholder = placeholder;
    }

    /** setCharacterLimit */
    public void m_239313_(int limit) {
        this.characterLimit = limit;
    }

    /** setValue */
    public void m_240159_(String text) {
        this.value = text.length() > characterLimit ? text.substring(0, characterLimit) : text;
    }

    /** getValue */
    public String m_239249_() {
        return value;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
