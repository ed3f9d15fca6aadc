/*
 * Shows a received clan invite on a fixed 338×192 panel and answers it: the two buttons send a
 * ClanInviteResponseMessage with true or false and then close the screen. m_7856_ gets a scale and
 * the panel's top-left corner from QuavivelGuiScale and places the buttons relative to the panel
 * centre. m_88315_ draws the panel and the invite details inside a pose scaled by the same
 * guiScale. The invite passed to the constructor supplies every variable value shown.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.quavivel.network.ClanInviteMessage;
import net.quavivel.network.ClanInviteResponseMessage;
import net.quavivel.network.ClanNetwork;

public class ClanInviteScreen extends Screen {
    private final ClanInviteMessage invite;
    private static final int PANEL_WIDTH = 338;
    private static final int PANEL_HEIGHT = 192;
    /**
     * guiScale, left and top are set in m_7856_ and read in m_88315_, where left and top are
     * multiplied by guiScale through the pose.
     */
    private float guiScale = 1.0F;
    private int left;
    private int top;

    public ClanInviteScreen(ClanInviteMessage invite) {
        super(Component.m_237115_("gui.quavivel.clan_invite.title"));
        this.invite = invite;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        this.guiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, PANEL_WIDTH, PANEL_HEIGHT);
        this.left = QuavivelGuiScale.logicalX(this.f_96543_, this.guiScale, PANEL_WIDTH, 0);
        this.top = QuavivelGuiScale.logicalY(this.f_96544_, this.guiScale, PANEL_HEIGHT, 0);
        // cx and cy are the panel centre (338 / 2 = 169, 192 / 2 = 96). Accept spans cx − 122 to
        // cx − 10 and decline spans cx + 10 to cx + 122, so both are 112 wide with a 20-unit gap
        // centred on cx.
        int cx = this.left + 169;
        int cy = this.top + 96;

        this.m_142416_(Button
                .m_253074_(Component.m_237115_("gui.quavivel.clan_invite.accept"), b -> this.respond(true))
                .m_252987_(QuavivelGuiScale.screen(cx - 122, this.guiScale), QuavivelGuiScale.screen(cy + 52, this.guiScale), QuavivelGuiScale.size(112, this.guiScale), QuavivelGuiScale.size(22, this.guiScale))
                .m_253136_());

        this.m_142416_(Button
                .m_253074_(Component.m_237115_("gui.quavivel.clan_invite.decline"), b -> this.respond(false))
                .m_252987_(QuavivelGuiScale.screen(cx + 10, this.guiScale), QuavivelGuiScale.screen(cy + 52, this.guiScale), QuavivelGuiScale.size(112, this.guiScale), QuavivelGuiScale.size(22, this.guiScale))
                .m_253136_());
    }

    /**
     * One handler serves both buttons: the flag picks accept or decline, and the screen closes
     * after sending.
     */
    private void respond(boolean accept) {
        ClanNetwork.toServer(new ClanInviteResponseMessage(accept));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);

        // Insetting by 4 lets the first fill (left − 4 to right + 4) cover exactly this.left to
        // this.left + 338 as a dark frame behind the parchment.
        int left = this.left + 4;
        int top = this.top + 4;
        int right = this.left + PANEL_WIDTH - 4;
        int bottom = this.top + PANEL_HEIGHT - 4;
        int cx = this.left + PANEL_WIDTH / 2;

        // Everything until the pop is drawn in panel units multiplied by guiScale.
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(this.guiScale, this.guiScale, 1.0F);
        g.m_280509_(left - 4, top - 4, right + 4, bottom + 4, 0xCC120B07);
        g.m_280509_(left, top, right, bottom, 0xFFEDDBAE);
        // A 26-unit header band; the title is drawn in it at top + 9.
        g.m_280509_(left, top, right, top + 26, 0xFF6D3F17);
        // The inner box runs from top + 34 to bottom − 44, leaving the lower part of the panel for
        // the buttons.
        g.m_280509_(left + 8, top + 34, right - 8, bottom - 44, 0xFFE4C993);

        g.m_280653_(
                this.f_96547_,
                Component.m_237115_("gui.quavivel.clan_invite.title"),
                cx,
                top + 9,
                0xFFFFE8B0
        );

        // Each following line moves down by a fixed step (17, 15, 13, then 17) from this start.
        int y = top + 42;

        g.m_280653_(
                this.f_96547_,
                Component.m_237110_("gui.quavivel.clan_invite.from", this.invite.leaderName),
                cx,
                y,
                0xFF3A2614
        );

        y += 17;

        g.m_280653_(
                this.f_96547_,
                Component.m_237110_("gui.quavivel.clan_invite.clan", this.invite.clanName),
                cx,
                y,
                0xFF22160C
        );

        y += 15;

        g.m_280653_(
                this.f_96547_,
                Component.m_237110_(
                        "gui.quavivel.clan_invite.members",
                        this.invite.members,
                        this.invite.maxMembers
                ),
                cx,
                y,
                0xFF5F4424
        );

        y += 13;

        // An empty blood name shows a dash instead of looking up a key ending in "clan.quavivel.".
        String bloodName = this.invite.bloodName.isEmpty()
                ? "—"
                : Component.m_237115_("clan.quavivel." + this.invite.bloodName).getString();

        // purity is already a plain String from getString, so it is drawn with the String overload
        // m_280137_ instead of the Component one used above; bloodName is used only in the pure
        // case.
        String purity = this.invite.pure
                ? Component.m_237110_("gui.quavivel.clan_invite.pure", bloodName).getString()
                : Component.m_237115_("gui.quavivel.clan_invite.mixed").getString();

        g.m_280137_(
                this.f_96547_,
                purity,
                cx,
                y,
                0xFF5F4424
        );

        y += 17;

        // Remaining declines are clamped at zero: with maxDeclines 3 and declinesUsed 1 it shows
        // 2, and with 5 used it shows 0 rather than −2.
        g.m_280653_(
                this.f_96547_,
                Component.m_237110_(
                        "gui.quavivel.clan_invite.decline_warning",
                        this.invite.declinesUsed,
                        this.invite.maxDeclines,
                        Math.max(0, this.invite.maxDeclines - this.invite.declinesUsed)
                ),
                cx,
                y,
                0xFF8A2B1A
        );

        // Popped before super so the buttons are drawn without the guiScale pose applied here.
        g.m_280168_().m_85849_();
        super.m_88315_(g, mx, my, pt);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
