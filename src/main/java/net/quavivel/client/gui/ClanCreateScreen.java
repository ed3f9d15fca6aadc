/*
 * Shows a scroll-style form where the player types a clan name and sends it to the server as a
 * CreateClanMessage. Every position is written in the 640×360 space of the background texture.
 * computeLayout turns the current screen size into a scale and a centred top-left corner. sx, sy,
 * sw and sh map texture coordinates to widget pixels, while drawText and drawCentered apply the
 * same mapping through the pose stack. The create button's active flag follows the 3–24 character
 * rule through updateCreateState, and create checks that rule again before sending and closing.
 */
package net.quavivel.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.ClientClanCache;
import net.quavivel.network.ClanNetwork;
import net.quavivel.network.CreateClanMessage;

/**
 * Tela de criação de clã no pergaminho; não fecha com ESC.
 */
public class ClanCreateScreen extends Screen {
    private static final ResourceLocation TEX =
            new ResourceLocation("quavivel", "textures/gui/clan_scroll_create.png");

    /**
     * TW and TH are the texture's size and the coordinate space for every layout number in this
     * class.
     */
    private static final int TW = 640;
    private static final int TH = 360;

    private static final int INK = 0xFF24211D;
    private static final int MUTED = 0xFF5D5851;
    private static final int RED = 0xFF7D211E;
    private static final int WHITE = 0xFFF4EFE5;

    /**
     * left, top and scale are rewritten by each computeLayout call and read by the sx/sy/sw/sh
     * helpers and by both text helpers.
     */
    private int left;
    private int top;
    private float scale = 1.0F;

    private EditBox nameField;
    private ClanScrollButton createButton;

    public ClanCreateScreen() {
        super(Component.m_237115_("gui.quavivel.clan_create.title"));
    }

    @Override
    protected void m_7856_() {
        // Must run before any sx/sy/sw/sh call below, or the widgets would be placed with the
        // default scale of 1 and a corner of 0,0.
        computeLayout();

        // With the 427×240 example from computeLayout, inputX = 14 + round(239 × 0.622) = 163 and
        // inputW = round(312 × 0.622) = 194.
        int inputX = sx(239);
        int inputY = sy(228);
        int inputW = sw(312);
        int inputH = sh(20);

        this.nameField = new EditBox(
                this.f_96547_,
                inputX,
                inputY,
                inputW,
                inputH,
                Component.m_237115_("gui.quavivel.clan_create.input")
        );
        // The 24 here matches the upper bound checked in updateCreateState and create.
        this.nameField.m_94199_(24);
        this.nameField.m_94182_(false);
        this.nameField.m_94202_(0xFF1F1D1A);
        this.nameField.m_94205_(0xFF6B645B);
        this.nameField.m_257771_(Component.m_237115_("gui.quavivel.clan_create.input_hint"));
        this.m_142416_(this.nameField);
        this.m_264313_(this.nameField);

        // The returned instance is kept so updateCreateState can toggle its active flag; the
        // cancel button below is not stored because nothing changes it later.
        this.createButton = this.m_142416_(new ClanScrollButton(
                sx(229), sy(278), sw(155), sh(24),
                Component.m_237115_("gui.quavivel.clan_create.create"),
                b -> create(),
                0xFF2F2F2E, 0xFF484745, 0xFF7D211E, 0xFFF4EFE5
        ));

        this.m_142416_(new ClanScrollButton(
                sx(405), sy(278), sw(155), sh(24),
                Component.m_237115_("gui.quavivel.clan_create.cancel"),
                b -> this.m_7379_(),
                0xFF5B4531, 0xFF6C543C, 0xFF2F2F2E, 0xFFF4EFE5
        ));

        // Sets the starting state, so with an empty field the create button begins inactive.
        updateCreateState();
    }

    private void computeLayout() {
        // Subtracting 16 leaves an 8-pixel margin on each side, and the smaller of the two ratios
        // is taken so the whole 640×360 art fits.
        float the = Math.min(
                (this.f_96543_ - 16.0F) / TW,
                (this.f_96544_ - 16.0F) / TH
        );
        // Capping at 1 means the panel is never drawn larger than its texture; on a 1000×600
        // screen both ratios exceed 1, so scale is 1, left 180 and top 120.
        the = Math.min(1.0F, the);
        this.scale = the;

        // Example at 427×240: the ratios are 411/640 ≈ 0.642 and 224/360 ≈ 0.622, so scale ≈
        // 0.622, dw = 398, dh = 224, left = (427 − 398) / 2 = 14 and top = 8.
        int dw = Math.round(TW * this.scale);
        int dh = Math.round(TH * this.scale);

        this.left = (this.f_96543_ - dw) / 2;
        this.top = (this.f_96544_ - dh) / 2;
    }

    @Override
    public void m_86600_() {
        // Guards calls made before m_7856_ has created the field.
        if (this.nameField != null) {
            this.nameField.m_94120_();
        }

        // Re-evaluated on each call so the create button follows text edits.
        updateCreateState();
    }

    private void updateCreateState() {
        // Both widgets are null until m_7856_ runs, so earlier calls do nothing.
        if (this.createButton == null || this.nameField == null) {
            return;
        }

        // Trimming means outer spaces don't count: "  ab  " becomes "ab", length 2, and the button
        // stays inactive.
        String n = this.nameField.m_94155_().trim();
        this.createButton.f_93623_ = n.length() >= 3 && n.length() <= 24;
    }

    private void create() {
        if (this.nameField == null) {
            return;
        }

        String n = this.nameField.m_94155_().trim();

        // Repeats the 3–24 check because the active flag is only refreshed in m_86600_ and
        // m_7856_, so text changed since the last refresh is still checked before anything is
        // sent.
        if (n.length() < 3 || n.length() > 24) {
            return;
        }

        // The server receives the trimmed name, and the screen closes right after sending without
        // waiting for a reply.
        ClanNetwork.toServer(new CreateClanMessage(n));
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackdrop(g);
        // Recomputed on each draw so art and text track the current screen size; widgets keep the
        // positions set in m_7856_.
        computeLayout();

        // The destination is the scaled panel size, while the region and the texture size are both
        // TW×TH, so the whole texture is stretched to fit.
        g.m_280411_(
                TEX,
                this.left,
                this.top,
                Math.round(TW * this.scale),
                Math.round(TH * this.scale),
                0.0F,
                0.0F,
                TW,
                TH,
                TW,
                TH
        );

        // The x and y passed to drawCentered and drawText are texture coordinates; the helpers
        // scale them.
        drawCentered(g, Component.m_237115_("gui.quavivel.clan_create.title"), 333, 53, WHITE);
        drawCentered(g, Component.m_237115_("gui.quavivel.clan_create.subtitle"), 333, 68, 0xFFD9D4CB);

        drawCentered(g, Component.m_237115_("gui.quavivel.clan_create.register"), 130, 242, WHITE);

        // "—" is passed as the fallback to ClientClanCache.clanNameOr.
        drawText(
                g,
                Component.m_237110_("gui.quavivel.clan_create.blood", ClientClanCache.clanNameOr("—")),
                247,
                132,
                INK
        );

        drawText(g, Component.m_237115_("gui.quavivel.clan_create.rule_1"), 247, 150, MUTED);
        drawText(g, Component.m_237115_("gui.quavivel.clan_create.rule_2"), 247, 166, MUTED);

        drawText(g, Component.m_237115_("gui.quavivel.clan_create.input_label"), 230, 207, RED);

        // Widgets are drawn after the art and labels so they appear on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Drawn after the widgets. It appears only while the trimmed name is under 3 characters,
        // not when it is too long.
        if (this.nameField != null && this.nameField.m_94155_().trim().length() < 3) {
            drawCentered(g, Component.m_237115_("gui.quavivel.clan_create.min_chars"), 394, 262, MUTED);
        }
    }

    private void renderBackdrop(GuiGraphics g) {
        // Com um mundo carregado o fundo fica quase transparente; sem mundo, escurece a tela.
        if (this.f_96541_ != null && this.f_96541_.f_91073_ != null) {
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0x22110C09);
            g.m_280024_(
                    0,
                    0,
                    this.f_96543_,
                    this.f_96544_,
                    0x10000000,
                    0x24110C09
            );
        } else {
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC61A120D);
            g.m_280024_(
                    0,
                    0,
                    this.f_96543_,
                    this.f_96544_,
                    0x8C050403,
                    0xA62B2018
            );
        }
    }

    /**
     * Pushes the pose, moves it to left + x·scale and top + y·scale as unrounded floats at depth
     * 100, scales it, draws at 0,0 and pops, so later drawing is unaffected.
     */
    private void drawText(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.left + x * this.scale, this.top + y * this.scale, 100.0F);
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
        g.m_280614_(this.f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawCentered(GuiGraphics g, Component text, int cx, int y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.left + cx * this.scale, this.top + y * this.scale, 100.0F);
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
        // The offset of minus half the text width is in unscaled font units and is scaled with the
        // pose, so the text stays centred at any scale; a 45-unit-wide text starts at −22.
        g.m_280614_(
                this.f_96547_,
                text,
                -this.f_96547_.m_92852_(text) / 2,
                0,
                color,
                false
        );
        g.m_280168_().m_85849_();
    }

    /**
     * sx and sy round the scaled offset before adding the corner, so positions land on whole
     * pixels.
     */
    private int sx(int x) {
        return this.left + Math.round(x * this.scale);
    }

    private int sy(int y) {
        return this.top + Math.round(y * this.scale);
    }

    private int sw(int w) {
        // sw and sh never return less than 1, so a tiny scale cannot produce a zero-size widget.
        return Math.max(1, Math.round(w * this.scale));
    }

    private int sh(int h) {
        return Math.max(1, Math.round(h * this.scale));
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
