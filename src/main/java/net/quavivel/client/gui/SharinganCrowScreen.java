package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.quavivel.gui.SharinganCrowMenu;

/**
 * Container screen for the Sharingan crow: the crow's single slot above the player inventory; the
 * panel is drawn from one texture sheet.
 */
public class SharinganCrowScreen extends AbstractContainerScreen<SharinganCrowMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("quavivel", "textures/gui/sharingan_crow.png");

    /**
     * Panel is 176 by 133, matching the menu's slots: the crow slot at y 20, the inventory rows
     * from y 51 and the hotbar at y 109; the inventory label sits just above the rows.
     */
    public SharinganCrowScreen(SharinganCrowMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.f_97726_ = 176;
        this.f_97727_ = 133;
        this.f_97728_ = 8;
        this.f_97729_ = 6;
        this.f_97731_ = 39;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order sets the layering: the call before super goes beneath the panel and slots,
        // and the call after it lands on top of them.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // Copies the panel from the sheet's top-left corner; the last two numbers give the sheet
        // size, so the texture file has to be 256 by 256.
        guiGraphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 256, 256);
    }
}
