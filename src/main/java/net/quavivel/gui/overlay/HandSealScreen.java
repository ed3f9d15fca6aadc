/*
 * Runs a client-side hand-seal memory game in three phases: a confirm prompt, a memorize phase
 * that shows a seal sequence under a countdown bar, and a replicate phase where the player presses
 * the mapped keys in order. Key presses arrive in m_7933_, which sends MsgHandSealInput codes to
 * the server: -1 declines, -2 accepts, -3 skips, and any other value is the seal ordinal. The
 * public applyPhase, applyCurrentIndex, applyLives and playFinishSound methods let outside code
 * update that state on the instance returned by current(). m_88315_ reads the shared phase, index,
 * lives and deadline fields on every call. During training the camera is held in third-person
 * front view and is put back when the screen closes.
 */
package net.quavivel.gui.overlay;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.client.gui.QuavivelGuiScale;
import net.quavivel.init.ModSounds;
import net.quavivel.network.MsgHandSealInput;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.network.PlayerAnimationMessage;

@OnlyIn(Dist.CLIENT)
public class HandSealScreen extends Screen {
    /**
     * The screen starts in CONFIRM, and acceptTraining moves it to MEMORIZE. applyPhase can set
     * any phase directly.
     */
    public enum Phase { CONFIRM, MEMORIZE, REPLICATE }

    /**
     * The ordinal of each constant is the number sent to the server for that seal, so reordering
     * the constants changes what the server receives. drawKeyboardBoard lays the seals out in the
     * Q–R, A–F and Z–V rows that match these keys.
     */
    public enum Seal {
        TORA("Tora", "虎", GLFW.GLFW_KEY_Q),
        INU("Inu", "犬", GLFW.GLFW_KEY_W),
        SARU("Saru", "猿", GLFW.GLFW_KEY_E),
        TORI("Tori", "鳥", GLFW.GLFW_KEY_R),
        HEBI("Hebi", "蛇", GLFW.GLFW_KEY_A),
        HITSUJI("Hitsuji", "羊", GLFW.GLFW_KEY_S),
        TATSU("Tatsu", "龍", GLFW.GLFW_KEY_D),
        MI("Mi", "巳", GLFW.GLFW_KEY_F),
        USAGI("Usagi", "兎", GLFW.GLFW_KEY_Z),
        NE("Ne", "子", GLFW.GLFW_KEY_X),
        USHI("Ushi", "丑", GLFW.GLFW_KEY_C),
        UMA("Uma", "馬", GLFW.GLFW_KEY_V);

        public final String romaji;
        public final String kanji;
        /**
         * Keys must be distinct across seals, because sealForKey returns the first seal whose key
         * matches.
         */
        public final int key;

        Seal(String romaji, String kanji, int key) {
            this.romaji = romaji;
            this.kanji = kanji;
            this.key = key;
        }
    }

    private Phase phase = Phase.CONFIRM;
    private String jutsuName = "";
    private Seal[] sequence = new Seal[0];
    /**
     * This counts how many seals of the sequence are already matched in REPLICATE. It moves
     * forward locally on a correct press and is overwritten by applyCurrentIndex. Both
     * drawSequence and drawKeyboardBoard read it to mark done and next seals.
     */
    private int currentIndex = 0;
    private int lives = 3;
    /**
     * This sets how many hearts drawLives shows. It is raised by applyLives but never lowered, so
     * losing lives leaves empty hearts visible.
     */
    private int maxLives = 3;

    /**
     * A value of -1 means no countdown has started, and drawTimerBar then draws only the empty
     * track. The field is set when training is accepted and on every applyPhase call.
     */
    private long deadlineTick = -1L;
    /**
     * This is kept at least 1 so the remaining/total fraction in drawTimerBar never divides by
     * zero.
     */
    private long totalTicks = 1L;

    /**
     * A second press of the same seal within this many milliseconds is dropped, so key bounce or
     * an accidental double tap cannot count twice.
     */
    private static final long DOUBLE_TAP_MS = 80L;
    private static final int HAND_SIGN_TAP_TICKS = 12;
    /**
     * Holds wall-clock milliseconds per seal rather than game time, so the double-tap filter keeps
     * working when the time value from f_91073_ is unavailable.
     */
    private final EnumMap<Seal, Long> lastPressMs = new EnumMap<>(Seal.class);

    /**
     * For each seal, this holds the time value at which its key-flash ends. highlightFactor turns
     * the gap to that time into a fade.
     */
    private final EnumMap<Seal, Long> highlightUntil = new EnumMap<>(Seal.class);
    private static final long HIGHLIGHT_TICKS = 4L;

    private CameraType previousCameraType;
    /**
     * This guards previousCameraType. The camera type is recorded only on the first forcing, and
     * restoreCamera acts only while the flag is set.
     */
    private boolean cameraForcedFront = false;
    private boolean finishSoundPlayed = false;
    private float uiScale = 1.0f;
    private int logicalWidth;
    private int logicalHeight;

    /**
     * This points to the most recently constructed screen. It is cleared only when that same
     * instance closes, so closing an older screen does not wipe out a newer one.
     */
    private static HandSealScreen INSTANCE;

    public static HandSealScreen current() {
        return INSTANCE;
    }

    /**
     * The result comes from f_91080_, not from INSTANCE, so it can be false while current() still
     * returns a screen that has not yet gone through m_7379_.
     */
    public static boolean isOpen() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91080_ instanceof HandSealScreen;
    }

    /**
     * A null name becomes an empty string and a null sequence becomes an empty array. Lives are
     * raised to at least 1, and maxLives starts equal to lives.
     */
    public HandSealScreen(String jutsuName, Seal[] sequence, int memorizeSeconds, int lives) {
        super(Component.m_237115_("screen.quavivel.hsts.title"));
        this.jutsuName = jutsuName == null ? "" : jutsuName;
        this.sequence = sequence == null ? new Seal[0] : sequence;
        this.lives = Math.max(1, lives);
        this.maxLives = Math.max(1, this.lives);
        // The value is converted at 20 ticks per second: 5 seconds gives 100 ticks, and 0 or a
        // negative value gives 1.
        this.totalTicks = Math.max(1L, memorizeSeconds * 20L);
        INSTANCE = this;
    }

    @Override
    protected void m_7856_() {
    }

    /**
     * The camera is forced and the accept code (-2) is sent before the phase changes. The deadline
     * is then set from the current time plus totalTicks, so the bar starts full.
     */
    private void acceptTraining() {
        beginFrontCamera();
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(-2));
        this.phase = Phase.MEMORIZE;
        Minecraft mc = Minecraft.m_91087_();
        // When f_91073_ is null, the time falls back to 0. The deadline is then measured from 0,
        // and the same fallback appears in every time read in this class.
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        this.deadlineTick = now + totalTicks;
    }

    /**
     * Sends the decline code and closes the screen through m_7379_, which also puts the camera
     * back.
     */
    private void declineTraining() {
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(-1));
        this.m_7379_();
    }

    /**
     * Every call restarts the countdown with the new duration. Moving back to CONFIRM leaves the
     * camera as it is and does not restore it.
     */
    public void applyPhase(Phase phase, int memorizeSeconds) {
        if (phase != Phase.CONFIRM) beginFrontCamera();
        this.phase = phase;
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        this.totalTicks = Math.max(1L, memorizeSeconds * 20L);
        this.deadlineTick = now + totalTicks;
    }

    /**
     * The index is stored unchecked. The drawing code compares it with sequence.length, so a value
     * past the end marks every seal done and shows no next key.
     */
    public void applyCurrentIndex(int idx) {
        this.currentIndex = idx;
    }

    public void applyLives(int lives) {
        // The value is clamped to 0–99: 150 becomes 99 and -2 becomes 0. maxLives grows to match
        // when lives rise above it.
        this.lives = Math.max(0, Math.min(99, lives));
        this.maxLives = Math.max(maxLives, this.lives);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape declines the training and closes the screen.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(-1));
            this.m_7379_();
            return true;
        }
        // While confirming, every key except Escape is consumed here, so seal keys cannot reach
        // the replicate logic early.
        if (phase == Phase.CONFIRM) {
            if (keyCode == GLFW.GLFW_KEY_Y || keyCode == GLFW.GLFW_KEY_ENTER) {
                acceptTraining();
            } else if (keyCode == GLFW.GLFW_KEY_N) {
                declineTraining();
            }
            // Other keys are ignored while confirming.
            return true;
        }
        if (phase == Phase.MEMORIZE && keyCode == GLFW.GLFW_KEY_SPACE) {
            // Space asks the server to skip the memorize phase.
            QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(-3));
            return true;
        }
        // Keys that map to no seal are still reported as handled.
        Seal seal = sealForKey(keyCode);
        if (seal == null) return true;

        // Seal keys do nothing in MEMORIZE. Past this point the phase can only be REPLICATE, since
        // CONFIRM returned earlier.
        if (phase == Phase.MEMORIZE) return true;

        long nowMs = System.currentTimeMillis();
        Long last = lastPressMs.get(seal);
        // Example: a press of Q at 1000 ms followed by another at 1050 ms is dropped, because 50 <
        // 80. The dropped press does not update the timestamp, so a third press at 1085 ms is
        // accepted.
        if (last != null && nowMs - last < DOUBLE_TAP_MS) return true;
        lastPressMs.put(seal, nowMs);

        flashKey(seal);
        playClick();
        // Short cosmetic hand-sign tap, played locally and sent to the server.
        playHandSignTapAnimation();
        // A wrong seal leaves the index unchanged locally, but the press is still sent below, so
        // judging mistakes and lives is left to whatever handles the message.
        if (currentIndex < sequence.length && sequence[currentIndex] == seal) {
            currentIndex++;
        }
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new MsgHandSealInput(seal.ordinal()));
        return true;
    }

    /**
     * Does nothing without both f_91073_ and f_91074_. It plays the tap on the entity id locally
     * and also sends it, so other clients can be told about it.
     */
    private void playHandSignTapAnimation() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        NarutoPlayerAnimatorClient.playOneShot(mc.f_91074_.m_19879_(), "handsign_tap", HAND_SIGN_TAP_TICKS);
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new PlayerAnimationMessage("handsign_tap", HAND_SIGN_TAP_TICKS));
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Each call puts the camera back to front view if something else changed it during training.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        maintainFrontCamera();
    }

    /**
     * The camera is restored and INSTANCE cleared before the superclass call runs.
     */
    @Override
    public void m_7379_() {
        restoreCamera();
        if (INSTANCE == this) INSTANCE = null;
        super.m_7379_();
    }

    /**
     * The m_85836_ call is matched by an m_85849_ on both return paths, so the uiScale scaling
     * does not leak into later drawing. All coordinates below are in logical units.
     */
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        updateScale();
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(uiScale, uiScale, 1.0f);
        // A full-screen dim is drawn first, then darker strips 42 units high at the top and 74
        // units high at the bottom.
        g.m_280509_(0, 0, logicalWidth, logicalHeight, 0x44000000);
        g.m_280509_(0, 0, logicalWidth, 42, 0x66000000);
        g.m_280509_(0, logicalHeight - 74, logicalWidth, logicalHeight, 0x77000000);

        Font font = this.f_96547_;
        if (phase == Phase.CONFIRM) {
            renderConfirm(g, font);
            g.m_280168_().m_85849_();
            return;
        }

        renderTraining(g, font);
        g.m_280168_().m_85849_();
    }

    /**
     * The scale comes from the screen size against a 640×360 reference. Dividing the pixel size by
     * that scale gives the logical size, which is never below 1.
     */
    private void updateScale() {
        uiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_, 640, 360);
        logicalWidth = Math.max(1, Math.round(this.f_96543_ / uiScale));
        logicalHeight = Math.max(1, Math.round(this.f_96544_ / uiScale));
    }

    /**
     * Example on a 640×360 logical screen: the panel is 420×126 at (110, 117), and the buttons sit
     * at y 209, one at x 136 and one at x 388. Only keyboard input acts on this prompt; the
     * buttons are drawn but not clicked.
     */
    private void renderConfirm(GuiGraphics g, Font font) {
        int cx = logicalWidth / 2;
        int cy = logicalHeight / 2;
        int w = Math.min(420, logicalWidth - 34);
        int h = 126;
        int x = cx - w / 2;
        int y = cy - h / 2;

        fillPanel(g, x, y, w, h);

        g.m_280509_(x + 1, y + 1, x + w - 1, y + 23, 0xB02A1F08);
        drawCentered(g, font, Component.m_237115_("screen.quavivel.hsts.confirm.title"), cx, y + 8, 0xFFFFD66A, true);

        Component q = Component.m_237110_("screen.quavivel.hsts.confirm.question", jutsuName);
        drawCentered(g, font, q, cx, y + 40, 0xFFE8E0C8, false);
        Component camera = Component.m_237115_("screen.quavivel.hsts.confirm.camera_hint");
        drawCentered(g, font, camera, cx, y + 56, 0xFF9FB6D8, false);

        int buttonY = y + h - 34;
        drawButton(g, font, x + 26, buttonY, 116, 20,
                Component.m_237115_("screen.quavivel.hsts.confirm.accept"),
                0xAA1A5C2D, 0xFF6EEA8A);
        drawButton(g, font, x + w - 142, buttonY, 116, 20,
                Component.m_237115_("screen.quavivel.hsts.confirm.decline"),
                0xAA5C1A1A, 0xFFFF8A8A);

        drawCentered(g, font, Component.m_237115_("screen.quavivel.hsts.confirm.cancel"), cx, y + h - 10, 0xFF8F8F8F, false);
    }

    /**
     * Draws the sequence panel at a fixed y of 34 and the keyboard board anchored to the bottom
     * edge, both centred horizontally.
     */
    private void renderTraining(GuiGraphics g, Font font) {
        int sWidth = logicalWidth;
        int sHeight = logicalHeight;
        int panelW = Math.min(430, sWidth - 32);
        int panelH = 150;
        int panelX = (sWidth - panelW) / 2;
        int panelY = 34;

        fillPanel(g, panelX, panelY, panelW, panelH);

        // The header is amber while memorizing and green while replicating.
        g.m_280509_(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 24,
                phase == Phase.MEMORIZE ? 0xAA322407 : 0xAA0D2F16);
        Component title = phase == Phase.MEMORIZE
                ? Component.m_237110_("screen.quavivel.hsts.memorize_title", jutsuName)
                : Component.m_237110_("screen.quavivel.hsts.replicate_title", jutsuName);
        drawCentered(g, font, title, panelX + panelW / 2, panelY + 8, 0xFFFFFFFF, true);

        drawTimerBar(g, panelX + 18, panelY + 32, panelW - 36, 5);

        drawSequence(g, font, panelX, panelY + 48, panelW);

        Component hint = phase == Phase.MEMORIZE
                ? Component.m_237115_("screen.quavivel.hsts.hint.memorize")
                : Component.m_237115_("screen.quavivel.hsts.hint.replicate");
        drawCentered(g, font, hint, panelX + panelW / 2, panelY + panelH - 18, 0xFFCDC4A9, false);

        drawLives(g, panelX + panelW - 12, panelY + 30, font);

        drawKeyboardBoard(g, font, sWidth, sHeight);
    }

    /**
     * Paints a drop shadow offset by 4, a dark body, an inner fill, a one-unit highlight line and
     * two borders, in that order, so each later fill covers the earlier ones.
     */
    private void fillPanel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x + 4, y + 4, x + w + 4, y + h + 4, 0x66000000);
        g.m_280509_(x, y, x + w, y + h, 0xD20A0A0C);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, 0xB0141418);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, 0x44FFFFFF);
        drawBorder(g, x, y, w, h, 0xFFFFCC44);
        drawBorder(g, x + 1, y + 1, w - 2, h - 2, 0x665C4B20);
    }

    /**
     * The four one-unit edges lie inside the w×h box, so a border never grows the panel's
     * footprint.
     */
    private void drawBorder(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + 1, color);
        g.m_280509_(x, y + h - 1, x + w, y + h, color);
        g.m_280509_(x, y, x + 1, y + h, color);
        g.m_280509_(x + w - 1, y, x + w, y + h, color);
    }

    /**
     * The text is centred by subtracting half its measured width from centerX.
     */
    private void drawCentered(GuiGraphics g, Font font, Component text, int centerX, int y, int color, boolean shadow) {
        g.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, shadow);
    }

    private void drawButton(GuiGraphics g, Font font, int x, int y, int w, int h,
                            Component label, int fill, int border) {
        g.m_280509_(x, y, x + w, y + h, fill);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, 0x33000000);
        drawBorder(g, x, y, w, h, border);
        drawCentered(g, font, label, x + w / 2, y + 6, 0xFFFFFFFF, true);
    }

    /**
     * The empty track is always drawn, and the fill only after a deadline exists. Example: 30 of
     * 100 ticks left gives a fraction of 0.3, which fills 118 of a 394-unit bar in yellow.
     */
    private void drawTimerBar(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF050505);
        g.m_280509_(x, y, x + w, y + h, 0xFF252525);
        if (deadlineTick < 0L) return;
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        long remaining = Math.max(0L, deadlineTick - now);
        float frac = totalTicks > 0L ? (float) remaining / totalTicks : 0.0f;
        if (frac < 0.0f) frac = 0.0f;
        if (frac > 1.0f) frac = 1.0f;
        int fillW = Math.round(w * frac);
        // The bar is green above one half, yellow above one quarter and red otherwise.
        int color = frac > 0.5f ? 0xFF6EEA8A : frac > 0.25f ? 0xFFFFD66A : 0xFFFF6868;
        if (fillW > 0) {
            g.m_280509_(x, y, x + fillW, y + h, color);
            g.m_280509_(x, y, x + fillW, y + 1, 0x99FFFFFF);
        }
    }

    /**
     * Cells are centred as a group inside the panel. An empty sequence draws nothing.
     */
    private void drawSequence(GuiGraphics g, Font font, int panelX, int rowY, int panelW) {
        int n = sequence.length;
        if (n == 0) return;
        int gap = 5;
        int usable = panelW - 40;
        // With a 430-unit panel, usable width is 390. Five seals give (390−20)/5 = 74, capped to
        // 30. Twelve give (390−55)/12 = 27. Twenty give 14, raised to 22, so long sequences can
        // spill past the panel.
        int cell = Math.min(30, Math.max(22, (usable - (n - 1) * gap) / Math.max(1, n)));
        int totalW = n * cell + (n - 1) * gap;
        int x0 = panelX + (panelW - totalW) / 2;
        for (int i = 0; i < n; i++) {
            int cx = x0 + i * (cell + gap);
            Seal s = sequence[i];
            // Done and current marks show only in REPLICATE, so the memorize view draws every cell
            // in the neutral style.
            boolean done = phase == Phase.REPLICATE && i < currentIndex;
            boolean current = phase == Phase.REPLICATE && i == currentIndex;

            int borderCol = done ? 0xFF6EEA8A : (current ? 0xFFFFD66A : 0xFF6D6D72);
            int fillCol = done ? 0xCC12381D : (current ? 0xCC3B2D10 : 0xCC16161A);
            int boxH = cell + 13;
            g.m_280509_(cx + 2, rowY + 2, cx + cell + 2, rowY + boxH + 2, 0x55000000);
            g.m_280509_(cx, rowY, cx + cell, rowY + boxH, fillCol);
            drawBorder(g, cx, rowY, cell, boxH, borderCol);
            if (current) {
                g.m_280509_(cx + 1, rowY + 1, cx + cell - 1, rowY + 2, 0x66FFFFFF);
            }

            int kW = font.m_92895_(s.kanji);
            g.m_280056_(font, s.kanji, cx + (cell - kW) / 2, rowY + 4, done ? 0xFFB8FFC6 : 0xFFFFFFFF, false);

            int rW = font.m_92895_(s.romaji);
            g.m_280168_().m_85836_();
            g.m_280168_().m_85841_(0.68f, 0.68f, 1.0f);
            // The romaji is drawn at 0.68 scale, so the target position is divided by 0.68 to land
            // correctly. Example: a 30-unit cell and 20-unit text give a scaled width of 13.6,
            // which places the text 8.2 units in from cx.
            int sx = (int) ((cx + (cell - rW * 0.68f) / 2.0f) / 0.68f);
            int sy = (int) ((rowY + cell - 3) / 0.68f);
            g.m_280056_(font, s.romaji, sx, sy, done ? 0xFFC8FFD1 : 0xFFCDC4A9, false);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Right-aligns a box at rightX holding the label and between 3 and 5 hearts. A count is added
     * when lives or maxLives exceed the hearts shown.
     */
    private void drawLives(GuiGraphics g, int rightX, int y, Font font) {
        int shownMax = Math.max(3, Math.min(5, maxLives));
        int labelW = font.m_92852_(Component.m_237115_("screen.quavivel.hsts.lives"));
        // Example: maxLives 7 gives shownMax 5 and 18 extra units for an "x" count. maxLives 2
        // still shows 3 hearts, with the third one empty.
        int panelW = labelW + 12 + shownMax * 13 + (maxLives <= shownMax && lives <= shownMax ? 0 : 18);
        int panelH = 18;
        int px = rightX - panelW;
        int py = y - 3;
        g.m_280509_(px + 2, py + 2, px + panelW + 2, py + panelH + 2, 0x55000000);
        g.m_280509_(px, py, px + panelW, py + panelH, 0xAA16090A);
        drawBorder(g, px, py, panelW, panelH, 0xFFB84A4A);
        g.m_280614_(font, Component.m_237115_("screen.quavivel.hsts.lives"), px + 5, py + 5, 0xFFFFD8D8, false);
        int hx = px + labelW + 10;
        int hy = py + 4;
        for (int i = 0; i < shownMax; i++) {
            drawLifeHeart(g, hx + i * 13, hy, i < lives);
        }
        if (maxLives > shownMax || lives > shownMax) {
            g.m_280056_(font, "x" + lives, hx + shownMax * 13 + 1, py + 5, 0xFFFFFFFF, true);
        }
    }

    /**
     * Stacks rectangles into a 12×12 heart. Empty hearts use dark colours and skip the white
     * glint.
     */
    private void drawLifeHeart(GuiGraphics g, int x, int y, boolean full) {
        int c = full ? 0xFFE24B4A : 0xFF321216;
        int edge = full ? 0xFFFF9A9A : 0xFF6A2A30;
        g.m_280509_(x + 2, y, x + 5, y + 1, edge);
        g.m_280509_(x + 7, y, x + 10, y + 1, edge);
        g.m_280509_(x + 1, y + 1, x + 6, y + 3, c);
        g.m_280509_(x + 6, y + 1, x + 11, y + 3, c);
        g.m_280509_(x, y + 3, x + 12, y + 6, c);
        g.m_280509_(x + 1, y + 6, x + 11, y + 8, c);
        g.m_280509_(x + 3, y + 8, x + 9, y + 10, c);
        g.m_280509_(x + 5, y + 10, x + 7, y + 12, c);
        if (full) g.m_280509_(x + 3, y + 2, x + 5, y + 3, 0x66FFFFFF);
    }

    /**
     * Example sizes: 46-unit cells with 7-unit gaps give rows 205 wide, a board of 229×182, and a
     * placement 24 units above the bottom edge.
     */
    private void drawKeyboardBoard(GuiGraphics g, Font font, int sWidth, int sHeight) {
        Seal[][] rows = {
                { Seal.TORA, Seal.INU, Seal.SARU, Seal.TORI },
                { Seal.HEBI, Seal.HITSUJI, Seal.TATSU, Seal.MI },
                { Seal.USAGI, Seal.NE, Seal.USHI, Seal.UMA }
        };
        int cell = 46;
        int gap = 7;
        int rowsTotalW = 4 * cell + 3 * gap;
        int boardW = rowsTotalW + 24;
        int boardH = 3 * cell + 2 * gap + 30;
        int boardX = (sWidth - boardW) / 2;
        int boardY = sHeight - boardH - 24;
        fillPanel(g, boardX, boardY, boardW, boardH);
        drawCentered(g, font, Component.m_237115_("screen.quavivel.hsts.keyboard.title"),
                boardX + boardW / 2, boardY + 8, 0xFFFFD66A, true);

        int x0 = boardX + 12;
        int y0 = boardY + 24;

        // Seals still ahead in the sequence are tinted blue, and the next seal is tinted amber
        // instead. Both sets stay empty outside REPLICATE.
        Set<Seal> remaining = new HashSet<>();
        if (phase == Phase.REPLICATE) {
            for (int i = currentIndex; i < sequence.length; i++) remaining.add(sequence[i]);
        }
        Seal next = (phase == Phase.REPLICATE && currentIndex < sequence.length)
                ? sequence[currentIndex] : null;

        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 4; c++) {
                Seal s = rows[r][c];
                int cx = x0 + c * (cell + gap);
                int cy = y0 + r * (cell + gap);

                boolean isNext = s == next;
                boolean isPending = remaining.contains(s);
                int border = isNext ? 0xFFFFD66A : (isPending ? 0xFF7DB5E8 : 0xFF5A5A62);
                int fill = isNext ? 0xCC3B2D10 : (isPending ? 0xAA102135 : 0xCC101014);
                g.m_280509_(cx + 2, cy + 2, cx + cell + 2, cy + cell + 2, 0x55000000);
                g.m_280509_(cx, cy, cx + cell, cy + cell, fill);
                drawBorder(g, cx, cy, cell, cell, border);
                if (isNext) g.m_280509_(cx + 1, cy + 1, cx + cell - 1, cy + 2, 0x66FFFFFF);

                float hl = highlightFactor(s);
                if (hl > 0.0f) {
                    // The flash fades as hl falls. At hl 0.5 the fill alpha is 92 and the border
                    // alpha is 127, and masking with 0xFF keeps each value within the alpha byte.
                    int alpha = ((int) (hl * 185)) & 0xFF;
                    int whiteFlash = (alpha << 24) | 0xFFFFFF;
                    g.m_280509_(cx + 1, cy + 1, cx + cell - 1, cy + cell - 1, whiteFlash);
                    int borderAlpha = ((int) (hl * 255)) & 0xFF;
                    int whiteBorder = (borderAlpha << 24) | 0xFFFFFF;
                    drawBorder(g, cx, cy, cell, cell, whiteBorder);
                }

                String keyName = keyLabel(s.key);
                g.m_280056_(font, keyName, cx + 4, cy + 4, (isNext ? 0xFFFFE7A8 : 0xFF9F9F9F), false);

                int kW = font.m_92895_(s.kanji);
                g.m_280056_(font, s.kanji, cx + (cell - kW) / 2, cy + 15, 0xFFFFFFFF, false);

                int rW = font.m_92895_(s.romaji);
                g.m_280168_().m_85836_();
                g.m_280168_().m_85841_(0.75f, 0.75f, 1.0f);
                int sx = (int) ((cx + (cell - rW * 0.75f) / 2.0f) / 0.75f);
                int sy = (int) ((cy + cell - 9) / 0.75f);
                g.m_280056_(font, s.romaji, sx, sy, 0xFFCDC4A9, false);
                g.m_280168_().m_85849_();
            }
        }
    }

    /**
     * Linear search over the twelve seals. It returns null for any other key.
     */
    private Seal sealForKey(int glfw) {
        for (Seal s : Seal.values()) if (s.key == glfw) return s;
        return null;
    }

    private void flashKey(Seal s) {
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        highlightUntil.put(s, now + HIGHLIGHT_TICKS);
    }

    /**
     * Example: a flash at time 100 lasts until 104. At 102 the remaining 2 ticks out of 4 give
     * 0.5, and from 104 onward the result is 0.
     */
    private float highlightFactor(Seal s) {
        Long until = highlightUntil.get(s);
        if (until == null) return 0.0f;
        Minecraft mc = Minecraft.m_91087_();
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        long rem = until - now;
        if (rem <= 0L) return 0.0f;
        return Math.min(1.0f, (float) rem / (float) HIGHLIGHT_TICKS);
    }

    private void playClick() {
        Minecraft mc = Minecraft.m_91087_();
        SoundEvent ev = randomHandSealSound();
        // Slight pitch jitter (±4 %) so repeated seal clicks don't sound identical.
        float pitch = 0.96f + (float) Math.random() * 0.08f;
        // The sound plays with pitch between 0.96 and 1.04 and a second value of 0.95.
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ev, pitch, 0.95f));
    }

    /**
     * The flag makes the finish sound play at most once per screen instance, however many times it
     * is requested.
     */
    public void playFinishSound() {
        if (finishSoundPlayed) return;
        finishSoundPlayed = true;
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(ModSounds.ACTIVATE_FINISH.get(), 1.0f, 1.0f));
    }

    private SoundEvent randomHandSealSound() {
        // Picks one of four seal sounds at random so a long sequence doesn't repeat the same click.
        return switch (ThreadLocalRandom.current().nextInt(4)) {
            case 0 -> ModSounds.ACTIVATE_1.get();
            case 1 -> ModSounds.ACTIVATE_2.get();
            case 2 -> ModSounds.ACTIVATE_3.get();
            default -> ModSounds.ACTIVATE_4.get();
        };
    }

    /**
     * The current camera type is saved only on the first forcing, so later calls from applyPhase
     * do not overwrite it with the front view.
     */
    private void beginFrontCamera() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) return;
        if (!cameraForcedFront) {
            previousCameraType = mc.f_91066_.m_92176_();
            cameraForcedFront = true;
        }
        mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
    }

    private void maintainFrontCamera() {
        if (!cameraForcedFront) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91066_ == null) return;
        if (mc.f_91066_.m_92176_() != CameraType.THIRD_PERSON_FRONT) {
            mc.f_91066_.m_92157_(CameraType.THIRD_PERSON_FRONT);
        }
    }

    /**
     * Does nothing unless this screen forced the camera. The flag and saved type are reset even
     * when mc or f_91066_ is null, so the saved type is dropped without being applied.
     */
    private void restoreCamera() {
        if (!cameraForcedFront) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.f_91066_ != null && previousCameraType != null) {
            mc.f_91066_.m_92157_(previousCameraType);
        }
        cameraForcedFront = false;
        previousCameraType = null;
    }

    /**
     * Covers exactly the twelve keys used by Seal, so "?" appears only for a key outside that set.
     */
    private String keyLabel(int glfw) {
        return switch (glfw) {
            case GLFW.GLFW_KEY_Q -> "Q";
            case GLFW.GLFW_KEY_W -> "W";
            case GLFW.GLFW_KEY_E -> "E";
            case GLFW.GLFW_KEY_R -> "R";
            case GLFW.GLFW_KEY_A -> "A";
            case GLFW.GLFW_KEY_S -> "S";
            case GLFW.GLFW_KEY_D -> "D";
            case GLFW.GLFW_KEY_F -> "F";
            case GLFW.GLFW_KEY_Z -> "Z";
            case GLFW.GLFW_KEY_X -> "X";
            case GLFW.GLFW_KEY_C -> "C";
            case GLFW.GLFW_KEY_V -> "V";
            default -> "?";
        };
    }
}
