/*
 * Client screen for the jutsu pouch menu. The constructor sets fixed layout numbers, and the
 * background method copies a region from the top-left of a 256 by 256 pouch texture at the
 * position held in f_97735_ and f_97736_. The render override draws the backdrop first, then the
 * base container rendering, then calls m_280072_ with the mouse position.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.gui.GuiJutsuPouch;

public class GuiJutsuPouchScreen extends AbstractContainerScreen<GuiJutsuPouch.Menu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/gui/jutsu_pouch.png");

    public GuiJutsuPouchScreen(GuiJutsuPouch.Menu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // 176 and 166 are the width and height that the background method copies from the texture,
        // so they must match the drawn art.
        this.f_97726_ = 176;
        this.f_97727_ = 166;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97731_ = 73;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        guiGraphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 256, 256);
    }
}
