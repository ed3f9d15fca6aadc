/*
 * Shows the player's sub-clan details on the stats scroll, read from ClientClanCache on each draw,
 * and offers a two-click leave that sends ClanLeaveSubClanMessage. It uses the same 640×360
 * texture-space layout as the create screen: computeLayout derives scale and corner, sx/sy/sw/sh
 * place the two buttons, and drawText/drawCentered place text. Values pass through compact to fit
 * their slots and tick counts through formatTicks, while card pairs a label with a value in a grid
 * of two columns and three rows. The confirmLeave flag ties together the leave button's label, its
 * second-click behaviour and the warning line.
 */
package net.quavivel.client.gui;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.quavivel.client.ClientClanCache;
import net.quavivel.network.ClanLeaveSubClanMessage;
import net.quavivel.network.ClanNetwork;

public class ClanStatsScreen extends Screen {
    private static final ResourceLocation TEX =
            new ResourceLocation("quavivel", "textures/gui/clan_scroll_stats.png");

    private static final int TW = 640;
    private static final int TH = 360;

    private static final int INK = 0xFF24211D;
    private static final int MUTED = 0xFF5D5851;
    private static final int RED = 0xFF7D211E;
    private static final int WHITE = 0xFFF4EFE5;

    private int left;
    private int top;
    private float scale = 1.0F;
    /**
     * Becomes true after the first leave click. It relabels that button, arms the second click and
     * makes m_88315_ draw the warning.
     */
    private boolean confirmLeave = false;
    private ClanScrollButton leaveButton;

    public ClanStatsScreen() {
        super(Component.m_237115_("gui.quavivel.clan_stats.title"));
    }

    @Override
    protected void m_7856_() {
        computeLayout();
        // Reset here because m_7856_ rebuilds leaveButton with the plain leave label; a stale true
        // would show the warning without the confirm label.
        this.confirmLeave = false;

        // Kept so leave can relabel it.
        this.leaveButton = this.m_142416_(new ClanScrollButton(
                sx(238), sy(309), sw(155), sh(24),
                Component.m_237115_("gui.quavivel.clan_stats.leave"),
                b -> this.leave(),
                0xFF4A1714, 0xFF6D2420, 0xFF2F2F2E, WHITE
        ));

        this.m_142416_(new ClanScrollButton(
                sx(415), sy(309), sw(155), sh(24),
                Component.m_237115_("gui.quavivel.clan_stats.close"),
                b -> this.m_7379_(),
                0xFF5B4531, 0xFF6C543C, 0xFF2F2F2E, WHITE
        ));
    }

    private void computeLayout() {
        // Same fit as the create screen, with an 8-pixel margin per side, the smaller ratio, and a
        // cap at 1. For example, 854×480 gives min(838/640 ≈ 1.31, 464/360 ≈ 1.29), capped to 1,
        // so left is 107 and top is 60.
        float the = Math.min((this.f_96543_ - 16.0F) / TW, (this.f_96544_ - 16.0F) / TH);
        the = Math.min(1.0F, the);
        this.scale = the;

        int dw = Math.round(TW * this.scale);
        int dh = Math.round(TH * this.scale);

        this.left = (this.f_96543_ - dw) / 2;
        this.top = (this.f_96544_ - dh) / 2;
    }

    private void leave() {
        // O primeiro clique só pede confirmação; o segundo sai do subclã.
        if (!this.confirmLeave) {
            this.confirmLeave = true;

            if (this.leaveButton != null) {
                this.leaveButton.m_93666_(
                        Component.m_237115_("gui.quavivel.clan_stats.leave_confirm")
                                .m_130940_(ChatFormatting.RED)
                );
            }

            return;
        }

        // Reached only on the second click; the screen closes right after sending without waiting
        // for a reply.
        ClanNetwork.toServer(new ClanLeaveSubClanMessage());
        this.m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        renderBackdrop(g);
        // Recomputed on each draw, so the text follows the screen size while the buttons keep the
        // positions set in m_7856_.
        computeLayout();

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

        drawCentered(g, Component.m_237115_("gui.quavivel.clan_stats.title"), 333, 53, WHITE);
        drawCentered(g, Component.m_237115_("gui.quavivel.clan_stats.subtitle"), 333, 68, 0xFFD9D4CB);

        // Sub-clan name for the left panel, with "—" as the cache fallback and cut to 18
        // characters by compact.
        drawCentered(
                g,
                Component.m_237113_(compact(ClientClanCache.subClanOr("—"), 18)),
                134,
                130,
                INK
        );

        drawCentered(g, Component.m_237115_("gui.quavivel.clan_stats.record"), 134, 244, WHITE);
        drawCentered(
                g,
                Component.m_237113_(compact(ClientClanCache.clanNameOr("—"), 18)),
                134,
                264,
                INK
        );

        // Cards sit in two columns (x 238 and 420) and three rows 54 units apart (y 116, 170,
        // 224).
        card(g, 238, 116, "gui.quavivel.clan_stats.stat_leader", ClientClanCache.subclanLeaderOr("—"));
        card(
                g,
                420,
                116,
                "gui.quavivel.clan_stats.stat_members",
                ClientClanCache.subclanMembers() + " / " + ClientClanCache.subclanMax()
        );

        // Online players are counted against the member count, not against the maximum used in the
        // card above.
        card(
                g,
                238,
                170,
                "gui.quavivel.clan_stats.stat_online",
                ClientClanCache.subclanOnline() + " / " + ClientClanCache.subclanMembers()
        );

        card(g, 420, 170, "gui.quavivel.clan_stats.stat_lineage", lineageText());

        card(
                g,
                238,
                224,
                "gui.quavivel.clan_stats.stat_role",
                ClientClanCache.isSubclanLeader()
                        ? Component.m_237115_("gui.quavivel.clan_stats.role_leader").getString()
                        : Component.m_237115_("gui.quavivel.clan_stats.role_member").getString()
        );

        card(
                g,
                420,
                224,
                "gui.quavivel.clan_stats.stat_age",
                formatTicks(ClientClanCache.subclanAgeTicks())
        );

        // Resolved to a String so compact can cut the whole footer to 52 characters.
        String footer = Component.m_237110_(
                "gui.quavivel.clan_stats.footer",
                ClientClanCache.subclanBloodlineCount(),
                formatTicks(ClientClanCache.memberAgeTicks())
        ).getString();

        drawCentered(
                g,
                Component.m_237113_(compact(footer, 52)),
                405,
                286,
                WHITE
        );

        // Only one hint is drawn at 405,100, chosen by whether the cache marks the player as
        // sub-clan leader.
        if (ClientClanCache.isSubclanLeader()) {
            drawCentered(
                    g,
                    Component.m_237115_("gui.quavivel.clan_stats.leader_hint_1"),
                    405,
                    100,
                    MUTED
            );
        } else {
            drawCentered(
                    g,
                    Component.m_237115_("gui.quavivel.clan_stats.member_hint"),
                    405,
                    100,
                    MUTED
            );
        }

        // Buttons are drawn after the text so they cover it. The leave warning comes last, below
        // the buttons (309 + 24 = 333) at y 338.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        if (this.confirmLeave) {
            drawCentered(
                    g,
                    Component.m_237115_("gui.quavivel.clan_stats.leave_warning"),
                    405,
                    338,
                    0xFFB83A32
            );
        }
    }

    private String lineageText() {
        // A mixed lineage uses the shared mixed key, a pure one with a blank name shows "—", and
        // otherwise the blood name is appended to "clan.quavivel." as a translation key.
        if (!ClientClanCache.subclanPure()) {
            return Component.m_237115_("command.quavivel.nyclan.mixed").getString();
        }

        String blood = ClientClanCache.subclanBloodOr("");

        if (blood.isBlank()) {
            return "—";
        }

        return Component.m_237115_("clan.quavivel." + blood).getString();
    }

    private void card(GuiGraphics g, int x, int y, String labelKey, String value) {
        // The label sits 10 units in and 10 down from the card corner, and the value sits 15 units
        // below it, cut to 18 characters.
        drawText(g, Component.m_237115_(labelKey), x + 10, y + 10, MUTED);
        drawText(g, Component.m_237113_(compact(value, 18)), x + 10, y + 25, INK);
    }

    private String formatTicks(long ticks) {
        // 20 × 60 × 60 = 72000 ticks is one hour at 20 ticks per second, the same unit divided by
        // below, so anything shorter, negative values included, shows the "new" text.
        if (ticks < 20L * 60L * 60L) {
            return Component.m_237115_("gui.quavivel.clan_stats.time_new").getString();
        }

        // For example, 200000 ticks gives hours 2 and days 0, so the hours text shows 2; 2000000
        // ticks gives hours 27 and days 1, so the days text shows 1 and the leftover hours are
        // dropped.
        long hours = ticks / 72000L;
        long days = hours / 24L;

        if (days > 0L) {
            return Component.m_237110_("gui.quavivel.clan_stats.time_days", days).getString();
        }

        return Component.m_237110_("gui.quavivel.clan_stats.time_hours", Math.max(1L, hours)).getString();
    }

    private void renderBackdrop(GuiGraphics g) {
        // Alpha is the top byte: 0x22 (34 of 255) when f_96541_ and its f_91073_ are set,
        // otherwise a much darker 0xC6 (198 of 255) fill plus a gradient.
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
     * Pushes the pose, moves it to the unrounded texture-space point at depth 100, scales it and
     * pops, so nothing carries into later draws.
     */
    private void drawText(GuiGraphics g, Component text, int x, int y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.left + x * this.scale, this.top + y * this.scale, 100.0F);
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
        g.m_280614_(this.f_96547_, text, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * The centring offset is half the text width in unscaled font units and is scaled with the
     * pose, so the text stays centred at any scale.
     */
    private void drawCentered(GuiGraphics g, Component text, int cx, int y, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(this.left + cx * this.scale, this.top + y * this.scale, 100.0F);
        g.m_280168_().m_85841_(this.scale, this.scale, 1.0F);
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

    private String compact(String s, int max) {
        // Null or blank values become "—", so empty cache values still show a mark.
        if (s == null || s.isBlank()) {
            return "—";
        }

        if (s.length() <= max) {
            return s;
        }

        // Cuts to max − 1 characters plus "…", so the result is exactly max long: a 25-character
        // name with max 18 becomes 17 characters and the ellipsis. Math.max keeps at least one
        // character when max is 1 or less.
        return s.substring(0, Math.max(1, max - 1)) + "…";
    }

    /**
     * Rounds the scaled offset before adding the corner, so widget positions land on whole pixels.
     */
    private int sx(int x) {
        return this.left + Math.round(x * this.scale);
    }

    private int sy(int y) {
        return this.top + Math.round(y * this.scale);
    }

    /**
     * Never returns less than 1, so a tiny scale cannot give a zero-size button.
     */
    private int sw(int w) {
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
