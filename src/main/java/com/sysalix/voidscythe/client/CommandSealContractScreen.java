/*
 * Screen asking the player to accept or refuse a servant contract offered by a named master. Both
 * buttons call respond, which sends the choice with the master's id to the server and then closes
 * the screen; the id is kept from the constructor only to be sent back.
 */
package com.sysalix.voidscythe.client;

import com.sysalix.voidscythe.VoidScytheMod;
import com.sysalix.voidscythe.network.CommandSealContractResponsePacket;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CommandSealContractScreen extends Screen {
    private final UUID masterId;
    private final String masterName;

    public CommandSealContractScreen(UUID masterId, String masterName) {
        super(Component.m_237113_("Servant Contract"));
        this.masterId = masterId;
        this.masterName = masterName;
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        // Two 96-wide buttons sit 8 pixels either side of centre, 34 below it: Accept from
        // centreX-104, Refuse from centreX+8.
        this.m_142416_(Button.m_253074_(Component.m_237113_("Accept"), button -> this.respond(true)).m_252987_(centerX - 104, centerY + 34, 96, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("Refuse"), button -> this.respond(false)).m_252987_(centerX + 8, centerY + 34, 96, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then the panel and text, then super, which draws the buttons on top.
        this.m_280273_(graphics);
        int centerX = this.f_96543_ / 2;
        int centerY = this.f_96544_ / 2;
        // The two nested fills leave a 2-pixel darker border around the inner panel.
        graphics.m_280509_(centerX - 140, centerY - 72, centerX + 140, centerY + 70, 0xD0100612);
        graphics.m_280509_(centerX - 138, centerY - 70, centerX + 138, centerY + 68, 0x802A0612);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Command Seal Contract"), centerX, centerY - 48, 0xFFDD4455);
        graphics.m_280653_(this.f_96547_, Component.m_237113_(this.masterName + " offers you a Servant Contract."), centerX, centerY - 20, 0xFFFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Accepting grants contract buffs while nearby."), centerX, centerY - 6, 0xFFE6C065);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Returning false keeps the game from pausing while the offer is open.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    private void respond(boolean accepted) {
        // This class sends an answer only from here, so closing the screen any other way sends
        // none.
        VoidScytheMod.NETWORK.sendToServer(new CommandSealContractResponsePacket(this.masterId, accepted));
        this.m_7379_();
    }
}
