/*
 * Draws a custom player HUD in place of the vanilla health row. It has a frame, health and chakra
 * fills, a battle-XP meter, the skin portrait, pulsing tint layers and text, all placed from one
 * shared static origin. PLAYER_HUD and renderPreview both go through renderAt, which calls
 * setOrigin before any helper reads the coordinates. The draw order inside renderAt sets the
 * layering. A session latch and the per-frame drewNinjaHealth flag let the ForgeHooks pre-render
 * handler cancel vanilla health only while this HUD is drawing, and logout clears both.
 */
package net.quavivel.gui.overlay;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Chakra;
import net.quavivel.PlayerTracker;
import net.quavivel.client.NinjaHudLayout;

/**
 * QuaviVel replacement for the player healthbar, drawn from two textures:
 *
 * - textures/gui/nso_hud/hud.png: shared frame/icon atlas plus the large
 *   health-shaped progress textures.
 * - textures/gui/nso_hud/hud2.png: chakra overflow segments for values above
 *   one base Chakra Bar.
 *
 * The health number is rendered from vanilla state. The cloud glow and frame
 * effects are drawn from actual player/Chakra state.
 */
@OnlyIn(Dist.CLIENT)
public final class OverlayQuavivelPlayerHud {

    /**
     * Atlas regions used from this texture: row 0 is the base frame, row 128 is a top layer that
     * is redrawn tinted for glows, (53,64) is the health fill, (53,99) is the chakra fill and
     * (12,76) is the XP column.
     */
    private static final ResourceLocation HUD =
            new ResourceLocation("quavivel", "textures/gui/nso_hud/hud.png");
    /**
     * Rows 0 and 9 hold the second and third chakra stack segments, drawn over the same 88x9 area
     * as the base fill.
     */
    private static final ResourceLocation HUD2 =
            new ResourceLocation("quavivel", "textures/gui/nso_hud/hud2.png");

    // HUD origin; moved by setOrigin on every render.
    private static int X = 5;
    /**
     * Draw helpers read these statics instead of taking coordinates, so each helper only lands in
     * the right place after setOrigin has run for the current call.
     */
    private static int Y = 5;

    // Shared source layout from the 175x64 hud/hud2 PNGs.
    private static final int HUD_W = 175;
    private static final int HUD_H = 64;

    // Health fill area inside the HUD frame.
    private static int HP_X = X + 53;
    /**
     * These starting values only match the default origin of 5,5; setOrigin recomputes them from X
     * and Y.
     */
    private static int HP_Y = Y;
    private static final int HP_W = 120;
    private static final int HP_H = 34;

    private static int CHAKRA_X = X + 53;
    private static int CHAKRA_Y = Y + 35;
    private static final int CHAKRA_W = 88;
    private static final int CHAKRA_H = 9;
    /**
     * When false, shouldDrawNinjaHealth returns false, so PLAYER_HUD draws nothing and clears
     * drewNinjaHealth, and the vanilla row stays.
     */
    private static boolean hideVanillaHealth = true;
    private static boolean ninjaConfirmedThisSession = false;
    /** True only after this frame actually rendered the QuaviVel health atlas. */
    private static boolean drewNinjaHealth = false;

    /**
     * Draws at the layout position only when a player exists, the option flag read from
     * mc.f_91066_ is off, and shouldDrawNinjaHealth holds.
     */
    public static final IGuiOverlay PLAYER_HUD = (gui, gfx, partialTick, width, height) -> {
        Minecraft mc = Minecraft.m_91087_();
        Player player = mc.f_91074_;
        if (player != null && !mc.f_91066_.f_92062_ && shouldDrawNinjaHealth(player)) {
            renderAt(gfx, player, partialTick, NinjaHudLayout.x(), NinjaHudLayout.y(), true);
            // The pre-render hook for the vanilla health row reads this flag. That row is drawn
            // below this overlay, so the hook sees the value set on the previous frame.
            drewNinjaHealth = true;
            return;
        }
        // Vanilla health is visible this frame, so release the latch.
        drewNinjaHealth = false;
    };

    public static int hudWidth() {
        return HUD_W;
    }

    public static int hudHeight() {
        return HUD_H;
    }

    /**
     * Uses the same drawing at a caller-chosen position but passes false, so the chakra warning
     * countdown is not consumed.
     */
    public static void renderPreview(GuiGraphics gfx, Player player, float partialTick, int x, int y) {
        renderAt(gfx, player, partialTick, x, y, false);
    }

    private static void renderAt(GuiGraphics gfx, Player player, float partialTick, int x, int y,
            boolean advanceTimers) {
        Minecraft mc = Minecraft.m_91087_();
        setOrigin(x, y);
        RenderSystem.enableBlend();
        gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);

        // The base frame goes first so the fills sit on top of it; the row-128 layer drawn
        // afterwards covers the fill edges.
        gfx.m_280218_(HUD, X, Y, 0, 0, HUD_W, HUD_H);
        drawHealth(gfx, player, partialTick);
        drawChakra(gfx, player, partialTick);
        drawNinjaXp(gfx, player);
        drawPlayerSkin(gfx, player);
        gfx.m_280218_(HUD, X, Y, 0, 128, HUD_W, HUD_H);
        drawCloudGlow(gfx, player, partialTick);
        drawHudFrameEffects(gfx, player, partialTick);
        drawText(gfx, mc, player);

        gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        // The countdown drops by one per live HUD render, so its length is counted in rendered
        // frames.
        if (advanceTimers && OverlayChakraDisplay.warningTime > 0) {
            OverlayChakraDisplay.warningTime--;
        }
    }

    /**
     * All three coordinate pairs must move together. The offsets 53 and 35 put the health and
     * chakra fills inside the frame.
     */
    private static void setOrigin(int x, int y) {
        X = x;
        Y = y;
        HP_X = X + 53;
        HP_Y = Y;
        CHAKRA_X = X + 53;
        CHAKRA_Y = Y + 35;
    }

    /**
     * Once the player has been confirmed as a ninja (or has usable Chakra),
     * the HUD keeps replacing the vanilla health row until the session latch
     * is reset on logout.
     */
    public static boolean shouldDrawNinjaHealth(Player player) {
        // A null player or a disabled toggle returns false without touching the latch.
        if (player == null || !hideVanillaHealth) return false;
        // Once set, the latch stays true until resetSessionLatch, so losing chakra mid-session
        // does not bring back the vanilla row.
        if (PlayerTracker.isNinja(player) || Chakra.hasUsableClientChakra(player)) {
            ninjaConfirmedThisSession = true;
        }
        return ninjaConfirmedThisSession;
    }

    public static boolean replacesVanillaHealth(Player player) {
        return player != null && drewNinjaHealth;
    }

    public static void resetSessionLatch() {
        ninjaConfirmedThisSession = false;
        drewNinjaHealth = false;
    }

    public static boolean hidesVanillaHealth() {
        return hideVanillaHealth;
    }

    public static void setHideVanillaHealth(boolean hide) {
        hideVanillaHealth = hide;
    }

    /**
     * Health is rendered as one HUD-shaped progress fill; the bounded width
     * lets the PNG's own left/right shapes define the meter.
     */
    private static void drawHealth(GuiGraphics gfx, Player player, float partialTick) {
        // A max of at least 1 prevents division by zero. Example: max 20 and health 5 give ratio
        // 0.25 and fillW 30 of 120 px, which also triggers the low-health pulse below.
        float max = Math.max(1.0F, player.m_21233_());
        float health = Mth.m_14036_(player.m_21223_(), 0.0F, max);
        float ratio = health / max;
        int fillW = Mth.m_14045_((int) (HP_W * ratio), 0, HP_W);

        if (fillW > 0) {
            // Only the left fillW columns of the source are copied, so the PNG's own shape forms
            // the meter's ends.
            gfx.m_280218_(HUD, HP_X, HP_Y, 53, 64, fillW, HP_H);
        }

        float absorption = Math.max(0.0F, player.m_6103_());
        if (absorption > 0.0F) {
            // The strip is at least 1 px wide and grows leftward from the right edge. Example: 4
            // absorption with max 20 gives 24 px, starting at HP_X+96.
            int absorbW = Mth.m_14045_((int) (HP_W * (absorption / max)), 1, HP_W);
            int ax = HP_X + Math.max(0, HP_W - absorbW);
            int y = HP_Y + 4;
            gfx.m_280509_(ax, y, HP_X + HP_W, y + 4, 0xD8FFD24A);
        }

        // Redraws the same fill with a grey tint whose alpha swings between 0.12 and 0.50.
        if (ratio <= 0.25F) {
            float pulse = 0.12F + 0.38F * blink(partialTick, player.f_19797_, 0.34F);
            gfx.m_280246_(0.65F, 0.65F, 0.65F, pulse);
            gfx.m_280218_(HUD, HP_X, HP_Y, 53, 64, fillW, HP_H);
            gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void drawChakra(GuiGraphics gfx, Player player, float partialTick) {
        double syncedMax = Chakra.getClientHudMax(player);
        // Players without synced chakra get no fill, warning tint or chakra text.
        if (syncedMax <= 0.0) return;
        double max = Math.max(1.0, syncedMax);
        double amount = Math.max(0.0, Chakra.getClientHudAmount(player));
        // stacks counts multiples of one base bar. Example: max 100 and amount 250 give 2.5, so
        // the base and second layers are full (88 px) and the third is 44 px. Anything past three
        // stays full.
        double stacks = amount / max;
        int fillW = Mth.m_14045_((int) (CHAKRA_W * Mth.m_14008_(stacks, 0.0, 1.0)), 0, CHAKRA_W);
        if (fillW > 0) {
            gfx.m_280218_(HUD, CHAKRA_X, CHAKRA_Y, 53, 99, fillW, CHAKRA_H);
        }
        if (stacks > 1.0) {
            int second = Mth.m_14045_((int) (CHAKRA_W * Math.min(1.0, stacks - 1.0)), 0, CHAKRA_W);
            if (second > 0) {
                gfx.m_280218_(HUD2, CHAKRA_X, CHAKRA_Y, 0, 0, second, CHAKRA_H);
            }
        }
        if (stacks > 2.0) {
            int third = Mth.m_14045_((int) (CHAKRA_W * Math.min(1.0, stacks - 2.0)), 0, CHAKRA_W);
            if (third > 0) {
                gfx.m_280218_(HUD2, CHAKRA_X, CHAKRA_Y, 0, 9, third, CHAKRA_H);
            }
        }
        if (OverlayChakraDisplay.warningTime > 0) {
            float pulse = 0.20F + 0.35F * blink(partialTick, player.f_19797_, 0.42F);
            gfx.m_280246_(1.0F, 0.28F, 0.28F, pulse);
            // At least one column flashes red, even when the bar is empty.
            gfx.m_280218_(HUD, CHAKRA_X, CHAKRA_Y, 53, 99, Math.max(1, fillW), CHAKRA_H);
            gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private static void drawNinjaXp(GuiGraphics gfx, Player player) {
        double xp = Math.max(0.0, PlayerTracker.getBattleXp(player));
        // Level thresholds are perfect squares. Example: xp 30 gives level 5, prev 25, next 36,
        // ratio 5/11 and fillH 18 of 40.
        int level = (int) Math.floor(Math.sqrt(xp));
        double prev = (double) level * level;
        double next = (double) (level + 1) * (level + 1);
        double ratio = next > prev ? (xp - prev) / (next - prev) : 0.0;
        int fillH = Mth.m_14045_((int) (40 * Mth.m_14008_(ratio, 0.0, 1.0)), 0, 40);
        if (fillH > 0) {
            // The destination y and the source v both shift by 40-fillH, so the column fills from
            // the bottom up.
            gfx.m_280218_(HUD, X + 12, Y + 12 + (40 - fillH), 12, 76 + (40 - fillH), 40, fillH);
        }
    }

    /**
     * Renders the player's loaded skin texture directly into the portrait
     * socket. This is live data, not a saved avatar.
     */
    private static void drawPlayerSkin(GuiGraphics gfx, Player player) {
        // Players that are not client players get no portrait.
        if (!(player instanceof AbstractClientPlayer abstractPlayer)) return;
        ResourceLocation skin = abstractPlayer.m_108560_();
        int sx = X + 17;
        int sy = Y + 18;
        // Face, then the transparent hat layer on the same 30x30 portrait.
        gfx.m_280411_(skin, sx, sy, 30, 30, 8.0F, 8.0F, 8, 8, 64, 64);
        gfx.m_280411_(skin, sx, sy, 30, 30, 40.0F, 8.0F, 8, 8, 64, 64);
    }

    private static void drawCloudGlow(GuiGraphics gfx, Player player, float partialTick) {
        double max = Chakra.getClientHudMax(player);
        if (max <= 0.0) return;
        // The glow counts as overflow while a warning is running or the amount exceeds one base
        // bar.
        boolean overflow = OverlayChakraDisplay.warningTime > 0
                || Chakra.getClientHudAmount(player) > max;
        // Overflow pulses alpha between 0.18 and 0.44; otherwise a faint glow stays between 0.07
        // and 0.13.
        float pulse = overflow
                ? 0.18F + 0.26F * blink(partialTick, player.f_19797_, 0.32F)
                : 0.07F + 0.06F * blink(partialTick, player.f_19797_, 0.22F);
        gfx.m_280246_(0.45F, 0.70F, 1.0F, pulse);
        gfx.m_280218_(HUD, X, Y, 0, 128, HUD_W, HUD_H);
        gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void drawHudFrameEffects(GuiGraphics gfx, Player player, float partialTick) {
        // Uses unclamped health, unlike drawHealth, with the same 25% threshold.
        boolean low = player.m_21223_() / Math.max(1.0F, player.m_21233_()) <= 0.25F;
        boolean chakra = OverlayChakraDisplay.warningTime > 0 || hasOverflowChakra(player);
        if (!low && !chakra) return;
        // Both tints can stack on the row-128 layer, blue first, then red.
        if (chakra) {
            float pulse = 0.12F + 0.24F * blink(partialTick, player.f_19797_, 0.30F);
            gfx.m_280246_(0.5F, 0.6F, 1.0F, pulse);
            gfx.m_280218_(HUD, X, Y, 0, 128, HUD_W, HUD_H);
        }
        if (low) {
            float pulse = 0.08F + 0.18F * blink(partialTick, player.f_19797_, 0.34F);
            gfx.m_280246_(1.0F, 0.35F, 0.35F, pulse);
            gfx.m_280218_(HUD, X, Y, 0, 128, HUD_W, HUD_H);
        }
        gfx.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static boolean hasOverflowChakra(Player player) {
        double max = Chakra.getClientHudMax(player);
        return max > 0.0 && Chakra.getClientHudAmount(player) > max;
    }

    private static void drawText(GuiGraphics gfx, Minecraft mc, Player player) {
        String name = player.m_36316_().getName();
        gfx.m_280056_(mc.f_91062_, name, X + 55, Y + 16, 0xFFFFFFFF, true);

        // Absorption is shown as a suffix to the health value.
        float maxHealth = Math.max(1.0F, player.m_21233_());
        // Rounding up keeps fractional health such as 0.5 displayed as 1 rather than 0.
        String healthText = String.format("%d/%d",
                (int) Math.ceil(player.m_21223_()),
                (int) Math.ceil(maxHealth));
        if (player.m_6103_() > 0.0F) {
            healthText += " +" + (int) Math.ceil(player.m_6103_());
        }
        // Centred on X+104 by subtracting half the text width.
        gfx.m_280056_(mc.f_91062_, healthText,
                X + 104 - mc.f_91062_.m_92895_(healthText) / 2, Y + 26, 0xFFFFFFFF, true);

        double chakraMax = Chakra.getClientHudMax(player);
        if (chakraMax > 0.0) {
            String chakraText = String.format("%d/%d",
                    (int) Chakra.getClientHudAmount(player), (int) chakraMax);
            // During a warning the colour alternates every 10 counts. Values 19 to 10 show red and
            // 9 to 1 show cyan.
            int color = OverlayChakraDisplay.warningTime > 0 && (OverlayChakraDisplay.warningTime % 20) >= 10
                    ? 0xFFFF3030 : 0xFF7FFFFF;
            gfx.m_280056_(mc.f_91062_, chakraText,
                    X + 104 - mc.f_91062_.m_92895_(chakraText) / 2, Y + 46, color, true);
        }

        // Uses the same formula as drawNinjaXp, so the label matches the meter.
        int ninjaLevel = (int) Math.floor(Math.sqrt(Math.max(0.0, PlayerTracker.getBattleXp(player))));
        String levelText = "Lv " + ninjaLevel;
        // Level label is centered below the XP icon.
        gfx.m_280056_(mc.f_91062_, levelText,
                X + 12 - mc.f_91062_.m_92895_(levelText) / 2, Y + 49, 0xFFFFF47A, true);
    }

    private static float blink(float partialTick, int tickCount, float speed) {
        // Maps the sine of time times speed into 0 to 1. Adding partialTick keeps it smooth
        // between ticks; speed 0.34 gives a period of about 18.5 ticks.
        return 0.5F + 0.5F * Mth.m_14031_((tickCount + partialTick) * speed);
    }

    @Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
    public static final class ForgeHooks {

        /**
         * Cancels the vanilla health row while the QuaviVel HUD has replaced it.
         */
        @SubscribeEvent
        public static void onRenderGuiOverlayPre(RenderGuiOverlayEvent.Pre event) {
            Minecraft mc = Minecraft.m_91087_();
            // Leaves vanilla health alone when there is no player, the option flag is set, or HUDs
            // are disabled.
            if (mc.f_91074_ == null || mc.f_91066_.f_92062_ || !NinjaHudLayout.areHudsEnabled()) return;
            if (OverlayQuavivelPlayerHud.replacesVanillaHealth(mc.f_91074_)
                    && event.getOverlay().id().equals(VanillaGuiOverlay.PLAYER_HEALTH.id())) {
                // Only the player-health overlay is cancelled; every other vanilla overlay still
                // renders.
                event.setCanceled(true);
            }
        }

        @SubscribeEvent
        public static void onLoggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Clears the latch so the next session checks ninja status again before hiding vanilla
            // health.
            OverlayQuavivelPlayerHud.resetSessionLatch();
        }

        private ForgeHooks() {}
    }

    private OverlayQuavivelPlayerHud() {}
}
