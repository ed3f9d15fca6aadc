/*
 * Draws a paper-style ninja identity card over the game screen while the shared open flag in
 * CartaNinjaOverlayState is set. The CARTA_NINJA callback checks that flag and the player, then
 * render fits the card texture to the screen, passes the resulting rectangle to the state class
 * for mouse handling, and draws either the identity tab or a placeholder. Identity text is laid
 * out in texture coordinates inside one scaled pose. The player model and nature item icons are
 * placed afterwards in screen coordinates from the same left, top and scale. Values come from
 * PlayerTracker, Chakra, EntityBijuManager, ClientClanCache and the player's inventory, and each
 * is read again every frame.
 */
package net.quavivel.gui.overlay;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.client.CartaNinjaOverlayState;
import net.quavivel.client.ClientClanCache;
import net.quavivel.entity.EntityBijuManager;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;

public final class OverlayCartaNinja {

    private static final ResourceLocation TEX =
            new ResourceLocation("quavivel", "textures/gui/carta_ninja.png");

    /**
     * Pixel size of the card texture. Every layout coordinate below, such as 426 or 585, is
     * measured in this space, and the texture is drawn at exactly this size before scaling.
     */
    private static final int TW = 853;
    private static final int TH = 475;

    private static final int INK = 0xFF2D2112;
    private static final int SOFT = 0xFF5A472A;
    private static final int GOLD = 0xFF8A5A1A;
    private static final int HELP = 0xFFEAD8B5;

    /**
     * Overlay entry point. It draws nothing while the card is closed or while the option flag read
     * from mc.f_91066_ is set. If there is no player, or the player is not a ninja, it also closes
     * the shared state, so the card stays hidden until something opens it again.
     */
    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay CARTA_NINJA = (gui, guiGraphics, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        if (!CartaNinjaOverlayState.isOpen() || mc.f_91066_.f_92062_) { return; }
        LocalPlayer p = mc.f_91074_;
        if (p == null || !PlayerTracker.isNinja(p)) {
            CartaNinjaOverlayState.close();
            return;
        }

        render(guiGraphics, mc, p, width, height);
    };

    private static void render(GuiGraphics g, Minecraft mc, LocalPlayer p, int width, int height) {
        // Uniform scale that fits the card inside the screen with an 8-pixel margin on each side,
        // limited by the tighter axis. Example: a 480x270 screen gives min(464/853, 254/475) =
        // min(0.544, 0.535) = 0.535. The card is then 456x254 and sits at left 12, top 8, plus the
        // stored offsets.
        float scale = Math.min((width - 16.0F) / TW, (height - 16.0F) / TH);
        int dw = (int) (TW * scale);
        int dh = (int) (TH * scale);
        int left = (width - dw) / 2 + CartaNinjaOverlayState.offsetX();
        int top = (height - dh) / 2 + CartaNinjaOverlayState.offsetY();
        // The state receives the final on-screen rectangle and scale, so this call must come after
        // the offsets are applied and before any drawing.
        CartaNinjaOverlayState.updateMouse(mc, width, height, left, top, dw, dh, scale);

        // Dims the whole screen first. It then saves the pose and maps texture coordinates to the
        // screen, so the text helpers can use raw card positions.
        g.m_280509_(0, 0, width, height, 0x44000000);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(left, top, 0.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280411_(TEX, 0, 0, TW, TH, 0.0F, 0.0F, TW, TH, TW, TH);

        // Tab 0 is the identity page; any other tab shows a centred placeholder in the middle of
        // the card.
        if (CartaNinjaOverlayState.tab() == 0) {
            renderIdentidadText(g, mc.f_91062_, p);
        } else {
            drawCentered(g, mc.f_91062_, Component.m_237115_("gui.quavivel.carta_ninja.coming_soon").getString(), 426, 245, SOFT);
        }
        // The pose must be restored here, before the entity and icons, because those compute their
        // own screen positions.
        g.m_280168_().m_85849_();

        // The entity and item icons are drawn outside the scaled pose, in screen coordinates
        if (CartaNinjaOverlayState.tab() == 0) {
            // The look target passed is the screen centre, not the real mouse, so the model's pose
            // depends only on where the card sits.
            renderPlayer(g, p, left, top, scale, width / 2, height / 2);
            renderNatureIcons(g, p, left, top, scale);
        }
    }

    /**
     * Fills the identity tab in three regions. The left holds the name and the nature area. The
     * centre holds a column of identity rows, level rows and resource bars. The right holds a
     * second set of rows, two badges and a wrapped lore paragraph. All coordinates are in texture
     * units and rely on the scaled pose set up by render.
     */
    private static void renderIdentidadText(GuiGraphics g, Font font, LocalPlayer p) {
        final int LBL = 0xFF3A2A17;
        final int VAL = 0xFF21170C;
        final int SMALL = 0xFF6A5434;

        drawTiny(g, font, p.m_7755_().getString(), 36, 105, VAL, 0.92F, 118);

        // Each rowPrecise call returns y plus step, so the rows chain downward: 136, 152, 168 and
        // so on, down to the registry row at 232.
        int lx = 236;
        int vx = 293;
        int y = 136;
        int step = 16;
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.village"), ClientClanCache.villageOr("—"), lx, vx, y, step, 164, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.clan"), ClientClanCache.clanNameOr("—"), lx, vx, y, step, 164, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.subclan"), ClientClanCache.subClanOr(tr("gui.quavivel.carta_ninja.none")), lx, vx, y, step, 164, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.rank"), rank(p), lx, vx, y, step, 164, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.title_field"), ClientClanCache.titleOr("—"), lx, vx, y, step, 164, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.status"), estado(p), lx, vx, y, step, 164, LBL, VAL);
        rowPrecise(g, font, tr("gui.quavivel.carta_ninja.registry"), registro(p), lx, vx, y, step, 164, LBL, VAL);

        // The second block uses a wider label gap and tighter 13-unit spacing, giving rows at 258,
        // 271 and 284.
        lx = 236;
        vx = 323;
        y = 258;
        step = 13;
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.ninja_level"), String.valueOf(ninjaLevel(p)), lx, vx, y, step, 122, LBL, VAL);
        y = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.potential"), potencial(p), lx, vx, y, step, 122, LBL, VAL);
        rowPrecise(g, font, tr("gui.quavivel.carta_ninja.ninja_xp"), String.valueOf((int) Math.floor(ninjaXp(p))), lx, vx, y, step, 122, LBL, VAL);

        // The maximum is clamped to at least 1 so the fraction never divides by zero, and the
        // fraction is capped at 1 when the amount exceeds the maximum.
        double ch = chakraAmount(p);
        double chMax = Math.max(1.0, chakraMax(p));
        resourceBarReference(g, font, tr("gui.quavivel.carta_ninja.chakra"), 262, 320, 134, 326,
                (float) Math.min(1.0, ch / chMax), (int) ch + " / " + (int) chMax, 0xFF2190B6, LBL, VAL);
        // Whenever any tails are reported, the tailed-beast bar shows a fixed 0.68 fill and the
        // beast name; with zero tails it is empty and shows a dash.
        int tails = bijuTails(p);
        resourceBarReference(g, font, tr("gui.quavivel.carta_ninja.biju") + " " + bijuName(tails) + ":", 262, 320, 134, 350,
                tails > 0 ? 0.68F : 0.0F, tails > 0 ? bijuResourceText(p, tails) : "—", 0xFFD45A1B, LBL, VAL);
        // Health uses the same guard against a zero maximum. Both numbers are rounded up, so for
        // example 7.5 of 20 shows as 8 / 20.
        resourceBarReference(g, font, tr("gui.quavivel.carta_ninja.health"), 262, 320, 134, 374,
                p.m_21223_() / Math.max(1.0F, p.m_21233_()), (int) Math.ceil(p.m_21223_()) + " / " + (int) Math.ceil(p.m_21233_()), 0xFFA92B23, LBL, VAL);

        // Only the count of owned natures matters here. There is one label for the first icon
        // slot, and a second label only when two or more natures are owned; the icons themselves
        // are drawn later by renderNatureIcons.
        List<String> nats = ownedNatures(p);
        if (nats.isEmpty()) {
            drawTiny(g, font, tr("gui.quavivel.carta_ninja.no_nature"), 58, 381, SMALL, 0.88F, 120);
        } else {
            drawTiny(g, font, tr("gui.quavivel.carta_ninja.primary"), 51, 381, SMALL, 0.82F, 62);
            if (nats.size() > 1) {
                drawTiny(g, font, tr("gui.quavivel.carta_ninja.secondary"), 106, 381, SMALL, 0.82F, 72);
            }
        }

        // The right-hand column repeats registry, clan, subclan and title alongside birth and
        // class, in rows 17 units apart from 236 down to 321.
        int llx = 585;
        int lvx = 662;
        int ly = 236;
        int ls = 17;
        ly = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.registry"), registro(p), llx, lvx, ly, ls, 144, LBL, VAL);
        ly = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.clan"), ClientClanCache.clanNameOr("—"), llx, lvx, ly, ls, 144, LBL, VAL);
        ly = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.subclan"), ClientClanCache.subClanOr(tr("gui.quavivel.carta_ninja.none")), llx, lvx, ly, ls, 144, LBL, VAL);
        ly = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.birth"), nacimiento(p), llx, lvx, ly, ls, 144, LBL, VAL);
        ly = rowPrecise(g, font, tr("gui.quavivel.carta_ninja.class"), clase(p), llx, lvx, ly, ls, 144, LBL, VAL);
        rowPrecise(g, font, tr("gui.quavivel.carta_ninja.title_field"), ClientClanCache.titleOr("—"), llx, lvx, ly, ls, 144, LBL, VAL);

        List<String> doj = ownedDojutsu(p);
        // Two badges sit above the lore. The first is the clan name. The second is the beast name
        // if tails are present, else the first dojutsu found, else a generic trait text. Both are
        // cut to 14 characters.
        drawTinyCentered(g, font, compact(ClientClanCache.clanNameOr(tr("gui.quavivel.carta_ninja.lineage")), 14), 584, 202, VAL, 0.82F, 70);
        drawTinyCentered(g, font, compact(tails > 0 ? bijuName(tails) : (doj.isEmpty() ? tr("gui.quavivel.carta_ninja.trait") : doj.get(0)), 14), 657, 202, VAL, 0.82F, 70);
        String lore = lore(p, doj);
        // The lore wraps into at most five lines, 13 units apart, within 265 units of width at
        // 0.88 scale.
        drawWrappedPrecise(g, font, lore, 528, 337, 265, 13, 5, VAL, 0.88F);
    }

    /**
     * Places the player model at texture point (121, 292) converted to screen space, with a size
     * that never drops below 46 on small screens. Any exception during entity rendering is
     * swallowed, so the rest of the card still draws.
     */
    private static void renderPlayer(GuiGraphics g, LocalPlayer p, int left, int top, float scale, int mouseX, int mouseY) {
        int px = left + Math.round(121F * scale);
        int py = top + Math.round(292F * scale);
        int entityScale = Math.max(46, Math.round(96F * scale));
        try {
            InventoryScreen.m_274545_(g, px, py, entityScale, (float) px - mouseX, top + 148.0F * scale - mouseY, p);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Draws up to two nature items in the order ownedNatureItems returns them, at texture x 65 and
     * 119, matching the primary and secondary labels. Each icon gets its own saved pose at depth
     * 130 and a scale of at least 1.85.
     */
    private static void renderNatureIcons(GuiGraphics g, LocalPlayer p, int left, int top, float scale) {
        List<Item> items = ownedNatureItems(p);
        int[] natX = {65, 119};
        int y = top + Math.round(344F * scale);
        for (int i = 0; i < Math.min(2, items.size()); i++) {
            int x = left + Math.round(natX[i] * scale);
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 130.0F);
            float iconScale = Math.max(1.85F, 2.05F * scale);
            g.m_280168_().m_85841_(iconScale, iconScale, 1.0F);
            g.m_280480_(new ItemStack(items.get(i)), 0, 0);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Draws one label/value row and returns the next row's y. Labels are limited to 74 units.
     * Values are first shortened by a character count estimated from maxValueWidth, then again by
     * drawTiny's own limit.
     */
    private static int rowPrecise(GuiGraphics g, Font font, String k, String v, int lx, int vx, int y, int step, int maxValueWidth, int labelColor, int valueColor) {
        drawTiny(g, font, k, lx, y, labelColor, 0.88F, 74);
        drawTiny(g, font, compact(v, maxChars(font, maxValueWidth)), vx, y, valueColor, 0.88F, maxValueWidth);
        return y + step;
    }

    /**
     * Draws a labelled bar: a dark outer border, a light frame and a dark well, then a coloured
     * fill with its top two rows lightened. The fill width is (bw - 2) times the clamped fraction;
     * for example, bw 134 and frac 0.5 give a 66-unit fill. The number text is placed so that its
     * scaled width ends 4 units before the bar's right edge.
     */
    private static void resourceBarReference(GuiGraphics g, Font font, String label, int lx, int bx, int bw, int y, float frac, String num, int color, int labelColor, int valueColor) {
        drawTiny(g, font, label, lx, y - 1, labelColor, 0.86F, 68);
        frac = Math.max(0.0F, Math.min(1.0F, frac));
        g.m_280509_(bx - 1, y - 2, bx + bw + 1, y + 10, 0xFF15100B);
        g.m_280509_(bx, y - 1, bx + bw, y + 9, 0xFFD8C28D);
        g.m_280509_(bx + 1, y, bx + bw - 1, y + 8, 0xFF2C2114);
        int fillW = (int) ((bw - 2) * frac);
        if (fillW > 0) {
            g.m_280509_(bx + 1, y, bx + 1 + fillW, y + 8, color);
            g.m_280509_(bx + 1, y, bx + 1 + fillW, y + 2, lighten(color, 34));
        }
        // Value text is right-aligned inside the bar
        String c = compact(num, maxChars(font, bw - 8));
        drawTiny(g, font, c, bx + bw - Math.round(font.m_92895_(c) * 0.78F) - 4, y - 1, 0xFFFFFFFF, 0.78F, bw);
    }

    /**
     * Adds amount to each colour channel, clamping at 255, and keeps alpha. Example: 0xFF2190B6
     * with 34 becomes 0xFF43B2D8.
     */
    private static int lighten(int argb, int amount) {
        int a = (argb >>> 24) & 0xFF;
        int r = Math.min(255, ((argb >>> 16) & 0xFF) + amount);
        int g = Math.min(255, ((argb >>> 8) & 0xFF) + amount);
        int b = Math.min(255, (argb & 0xFF) + amount);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /**
     * Draws one string at a given scale in its own saved pose at depth 140, above the card
     * texture. maxWidth is in unscaled card units, so it is divided by scale before the character
     * limit is worked out. The 0.1 floor keeps a zero scale from dividing by zero. A null string
     * prints as a dash.
     */
    private static void drawTiny(GuiGraphics g, Font font, String s, int x, int y, int color, float scale, int maxWidth) {
        if (s == null) { s = "—"; }
        String c = compact(s, maxChars(font, Math.round(maxWidth / Math.max(0.1F, scale))));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 140.0F);
        g.m_280168_().m_85841_(scale, scale, 1.0F);
        g.m_280056_(font, c, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    /**
     * Centres the string by measuring it after shortening, at the target scale. drawTiny then
     * applies the same limit, which leaves the string unchanged.
     */
    private static void drawTinyCentered(GuiGraphics g, Font font, String s, int cx, int y, int color, float scale, int maxWidth) {
        String c = compact(s, maxChars(font, Math.round(maxWidth / Math.max(0.1F, scale))));
        int w = Math.round(font.m_92895_(c) * scale);
        drawTiny(g, font, c, cx - w / 2, y, color, scale, maxWidth);
    }

    /**
     * Wraps against width divided by scale so that lines fit after scaling, then draws each line
     * through drawTiny, lineHeight apart.
     */
    private static void drawWrappedPrecise(GuiGraphics g, Font font, String text, int x, int y, int width, int lineHeight, int maxLines, int color, float scale) {
        List<String> lines = wrap(font, text, Math.round(width / Math.max(0.1F, scale)), maxLines);
        for (int i = 0; i < lines.size(); i++) {
            drawTiny(g, font, lines.get(i), x, y + i * lineHeight, color, scale, width);
        }
    }

    /**
     * Centres by subtracting half the measured width at the font's normal size.
     */
    private static void drawCentered(GuiGraphics g, Font font, String s, int cx, int y, int color) {
        g.m_280056_(font, s, cx - font.m_92895_(s) / 2, y, color, false);
    }

    /**
     * Unscaled counterpart of drawWrappedPrecise: it wraps at the raw width and draws without
     * changing the pose.
     */
    private static void drawWrapped(GuiGraphics g, Font font, String text, int x, int y, int width, int lineHeight, int maxLines, int color) {
        List<String> lines = wrap(font, text, width, maxLines);
        for (int i = 0; i < lines.size(); i++) {
            g.m_280056_(font, lines.get(i), x, y + i * lineHeight, color, false);
        }
    }

    /**
     * Greedy word wrap on single spaces. Each word is appended while the measured line still fits;
     * otherwise the current line is stored and the word starts a new one. A single word wider than
     * width still becomes its own line. Once maxLines lines are stored, the loop stops and the
     * pending word is dropped.
     */
    private static List<String> wrap(Font font, String text, int width, int maxLines) {
        List<String> lines = new ArrayList<>();
        String[] words = text.split(" ");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String next = line.length() == 0 ? word : line + " " + word;
            if (font.m_92895_(next) <= width) {
                line.setLength(0);
                line.append(next);
            } else {
                if (line.length() > 0) { lines.add(line.toString()); }
                line.setLength(0);
                line.append(word);
                if (lines.size() >= maxLines) { break; }
            }
        }
        if (line.length() > 0 && lines.size() < maxLines) { lines.add(line.toString()); }
        // Trim the last visible line and append an ellipsis when the text overflows
        if (lines.size() == maxLines && font.m_92895_(lines.get(maxLines - 1)) > width - font.m_92895_("...")) {
            String last = lines.get(maxLines - 1);
            while (last.length() > 3 && font.m_92895_(last + "...") > width) { last = last.substring(0, last.length() - 1); }
            lines.set(maxLines - 1, last + "...");
        }
        return lines;
    }

    /**
     * Estimates how many characters fit in width using the width of "M", plus 2 as slack, with a
     * floor of 3. Example: if "M" measures 6, a width of 164 allows 164 / 6 + 2 = 29 characters.
     */
    private static int maxChars(Font font, int width) {
        return Math.max(3, width / Math.max(1, font.m_92895_("M")) + 2);
    }

    /**
     * Null or empty text becomes a dash. Longer text keeps maxChars - 1 characters plus a
     * one-character ellipsis, so the result is exactly maxChars long, or 2 characters when
     * maxChars is 1 or less.
     */
    private static String compact(String s, int maxChars) {
        if (s == null || s.isEmpty()) { return "—"; }
        return s.length() <= maxChars ? s : s.substring(0, Math.max(1, maxChars - 1)) + "…";
    }

    /**
     * Each reader catches any Throwable and returns a fallback (0, or 1 for the chakra maximum),
     * so a failed lookup shows as zero instead of stopping the frame. The level is floored before
     * use.
     */
    private static int ninjaLevel(LocalPlayer p) { try { return (int) Math.floor(PlayerTracker.getNinjaLevel(p)); } catch (Throwable t) { return 0; } }
    private static double ninjaXp(LocalPlayer p) { try { return PlayerTracker.getBattleXp(p); } catch (Throwable t) { return 0; } }
    private static double chakraAmount(LocalPlayer p) { try { return Chakra.pathway(p).getAmount(); } catch (Throwable t) { return 0; } }
    private static double chakraMax(LocalPlayer p) { try { return Chakra.pathway(p).getMax(); } catch (Throwable t) { return 1; } }
    private static int bijuTails(LocalPlayer p) { try { return EntityBijuManager.getTails(p); } catch (Throwable t) { return 0; } }
    private static String bijuResourceText(LocalPlayer p, int tails) { return bijuName(tails); }

    /**
     * Rank by floored level: below 10 a translated student rank, 10 to 24 Genin, 25 to 44 Chunin,
     * 45 to 69 Jonin, 70 and above ANBU. Example: level 30 gives Chunin.
     */
    private static String rank(LocalPlayer p) {
        int n = ninjaLevel(p);
        if (n < 10) { return tr("gui.quavivel.carta_ninja.rank.student"); }
        if (n < 25) { return "Genin"; }
        if (n < 45) { return "Chunin"; }
        if (n < 70) { return "Jonin"; }
        return "ANBU";
    }

    /**
     * Potential grade by level: under 15 D, under 30 C, under 50 B, under 75 A, otherwise S. Level
     * 30 gives B.
     */
    private static String potencial(LocalPlayer p) {
        int n = ninjaLevel(p);
        if (n < 15) { return "D"; }
        if (n < 30) { return "C"; }
        if (n < 50) { return "B"; }
        if (n < 75) { return "A"; }
        return "S";
    }

    private static String clase(LocalPlayer p) {
        return bijuTails(p) > 0 ? "Jinchūriki" : "Shinobi";
    }

    private static String estado(LocalPlayer p) {
        return PlayerTracker.hasUnlockedPowers(p) ? tr("gui.quavivel.carta_ninja.status.registered") : tr("gui.quavivel.carta_ninja.status.training");
    }

    /**
     * The prodigy birth text is chosen only when potential is S, that is, at level 75 or higher.
     */
    private static String nacimiento(LocalPlayer p) {
        return potencial(p).equals("S") ? tr("gui.quavivel.carta_ninja.birth.prodigy") : tr("gui.quavivel.carta_ninja.birth.registered");
    }

    /**
     * The registry code joins a prefix to the player's name. The prefix is the first three letters
     * of the village, upper-cased, or REG when no village is cached or the cached value is a dash.
     * A village named "Mistvale" gives "MIS-" followed by the name; a shorter village name is used
     * whole.
     */
    private static String registro(LocalPlayer p) {
        String v = ClientClanCache.villageOr("");
        String pre = v.isEmpty() || "—".equals(v) ? "REG" : v.substring(0, Math.min(3, v.length())).toUpperCase(Locale.ROOT);
        return pre + "-" + p.m_7755_().getString();
    }

    /**
     * Builds the lore line from village and clan, each with a translated fallback, and one power
     * phrase: the tailed beast if there is one, else the first dojutsu, else a generic path text.
     */
    private static String lore(LocalPlayer p, List<String> dojutsu) {
        String village = ClientClanCache.villageOr(tr("gui.quavivel.carta_ninja.unknown_village"));
        String clan = ClientClanCache.clanNameOr(tr("gui.quavivel.carta_ninja.common_lineage"));
        String power = bijuTails(p) > 0
                ? tr("gui.quavivel.carta_ninja.lore.biju", bijuName(bijuTails(p)))
                : (!dojutsu.isEmpty()
                ? tr("gui.quavivel.carta_ninja.lore.dojutsu", dojutsu.get(0))
                : tr("gui.quavivel.carta_ninja.lore.path"));
        return tr("gui.quavivel.carta_ninja.lore", village, clan, power);
    }

    /**
     * Maps tail counts 1 to 9 to names; any other value, including 0, gives a dash.
     */
    private static String bijuName(int tails) {
        return switch (tails) {
            case 1 -> "Shukaku";
            case 2 -> "Matatabi";
            case 3 -> "Isobu";
            case 4 -> "Son Gokū";
            case 5 -> "Kokuō";
            case 6 -> "Saiken";
            case 7 -> "Chōmei";
            case 8 -> "Gyūki";
            case 9 -> "Kurama";
            default -> "—";
        };
    }

    // Checks main inventory, armor slots and the offhand
    private static boolean owns(LocalPlayer p, Item item) {
        // Returns on the first stack matching the item. A null item, which safe can return, is
        // never owned.
        if (item == null) { return false; }
        for (ItemStack s : p.m_150109_().f_35974_) { if (s.m_150930_(item)) { return true; } }
        for (ItemStack s : p.m_150109_().f_35975_) { if (s.m_150930_(item)) { return true; } }
        return p.m_150109_().f_35976_.get(0).m_150930_(item);
    }

    /**
     * Keeps the order KATON, SUITON, RAITON, FUTON, DOTON, the same order ownedNatures uses, so
     * the labels and icons line up.
     */
    private static List<Item> ownedNatureItems(LocalPlayer p) {
        List<Item> out = new ArrayList<>();
        Item[] nats = {ModItems.KATON.get(), ModItems.SUITON.get(), ModItems.RAITON.get(), ModItems.FUTON.get(), ModItems.DOTON.get()};
        for (Item it : nats) { if (owns(p, it)) { out.add(it); } }
        return out;
    }

    private static List<String> ownedNatures(LocalPlayer p) {
        List<String> out = new ArrayList<>();
        if (owns(p, ModItems.KATON.get())) { out.add("Katon"); }
        if (owns(p, ModItems.SUITON.get())) { out.add("Suiton"); }
        if (owns(p, ModItems.RAITON.get())) { out.add("Raiton"); }
        if (owns(p, ModItems.FUTON.get())) { out.add("Fūton"); }
        if (owns(p, ModItems.DOTON.get())) { out.add("Doton"); }
        return out;
    }

    /**
     * Collects dojutsu labels without duplicates, in first-found order. The four helmet items are
     * checked in the inventory first, then 18 dojutsu slots. An exception while reading the slots
     * ends the slot scan but keeps any labels already found.
     */
    private static List<String> ownedDojutsu(LocalPlayer p) {
        Set<String> out = new LinkedHashSet<>();
        addIf(out, p, safe(() -> ModItems.SHARINGAN_HELMET.get()), "Sharingan");
        addIf(out, p, safe(() -> ModItems.MANGEKYO_SHARINGAN_HELMET.get()), "Mangekyō");
        addIf(out, p, safe(() -> ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get()), "Eternal");
        addIf(out, p, safe(() -> ModItems.BYAKUGAN_HELMET.get()), "Byakugan");
        try {
            for (int slot = 0; slot < 18; slot++) {
                addDojutsuLabel(out, DojutsuSlotInventory.getStack(p, slot));
            }
        } catch (Throwable ignored) { }
        return new ArrayList<>(out);
    }

    private static void addIf(Set<String> out, LocalPlayer p, Item item, String label) {
        if (item != null && owns(p, item)) { out.add(label); }
    }

    /**
     * Uses the item's registry path when it has one, else its display name, lower-cased. Eternal
     * is tested before plain mangekyo, and mangekyo before sharingan, because a path like
     * mangekyo_sharingan_eternal contains all three words. Only the first matching label is added.
     */
    private static void addDojutsuLabel(Set<String> out, ItemStack stack) {
        if (stack == null || stack.m_41619_()) { return; }
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String path = id != null ? id.m_135815_().toLowerCase(Locale.ROOT) : stack.m_41786_().getString().toLowerCase(Locale.ROOT);
        if (path.contains("mangekyo") && path.contains("eternal")) { out.add("Eternal"); }
        else if (path.contains("mangekyo")) { out.add("Mangekyō"); }
        else if (path.contains("sharingan")) { out.add("Sharingan"); }
        else if (path.contains("byakugan")) { out.add("Byakugan"); }
        else if (path.contains("rinnegan")) { out.add("Rinnegan"); }
        else if (path.contains("tenseigan")) { out.add("Tenseigan"); }
    }

    /**
     * Resolves a translation key with its arguments into a plain string, ready for measuring and
     * drawing.
     */
    private static String tr(String key, Object... args) {
        return Component.m_237110_(key, args).getString();
    }

    // Returns null instead of failing when an item is not registered
    private static Item safe(Supplier<Item> s) { try { return s.get(); } catch (Throwable t) { return null; } }

    /**
     * Private constructor, since the class holds only static members.
     */
    private OverlayCartaNinja() {}
}
