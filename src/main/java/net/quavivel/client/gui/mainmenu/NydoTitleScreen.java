package net.quavivel.client.gui.mainmenu;

import com.mojang.authlib.minecraft.BanDetails;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.Music;
import net.quavivel.ModClientConfig;
import net.quavivel.init.ModSounds;

/**
 * The custom main menu. Geometry is given in design units for a canvas 540 units high and scaled
 * by guiHeight / 540, so the layout holds at whatever size the window is.
 */
public class NydoTitleScreen extends Screen {

    private static final float DESIGN_HEIGHT = 540.0F;

    /** Side panel: left edge and width, drawn at full screen height. */
    private static final float PANEL_X = -1.0F;
    private static final float PANEL_W = 339.0F;

    /** Logo: canvas position and scaled size of the wordmark. */
    private static final float LOGO_X = 8.0F;
    private static final float LOGO_DY = -209.0F; // logo top, measured from the screen's vertical centre
    private static final float LOGO_W = 284.0F;
    private static final float LOGO_H = 126.0F;

    /** Horizontal offset of the entry labels from the logo's left edge. */
    private static final float LABEL_DX = 63.0F;

    /**
     * Entry text sizes and spacing in design units, converted per layout to screen space relative
     * to the logo.
     */
    private static final float TITLE_SQUASH = 0.78F;           // vertical squash applied to entry text
    private static final float SUBTITLE_SCALE = 0.545F;        // subtitle text scale relative to the title
    private static final float SUBTITLE_DY = 15.0F;            // gap from the title line to the subtitle line
    private static final float TITLE_INK_H = 13.5F;            // height of the title's ink; the bead aims at its middle
    private static final float ENTRY_H = 23.0F;                // height of an entry's hit box

    /** Cord: hangs beside the logo. */
    private static final float CORD_DX = -29.0F;
    private static final float CORD_W = 118.0F;
    private static final float CORD_H = 426.0F;

    /** Top strip drawn above the cord. */
    private static final float CORD_TOP_DX = 46.0F;
    private static final float CORD_TOP_DY = -397.0F;
    private static final float CORD_TOP_W = 25.0F;
    private static final float CORD_TOP_H = 426.0F;

    private static final int TITLE_COLOR = 0xFFF6F1E7;    // cream
    private static final int SUBTITLE_COLOR = 0xFFD8CDBA; // dimmer khaki
    private static final int DISABLED_COLOR = 0xFF8A8178; // grey for disabled entries

    /**
     * Cord motion: every tick the remaining distance to the target bead drops by this fraction,
     * so the cord glides in and eases into its resting place (exponential, frame-rate independent).
     */
    private static final float EASE_PER_TICK = 0.125F;
    /** Never slower than this in design units per tick, so the glide always finishes. */
    private static final float EASE_MIN_SPEED = 1.0F;
    /** Resting bead position in design units, relative to the logo's top. */
    private static final float IDLE_BEAD_Y = -31.0F;
    /** After the pointer leaves an entry, the cord keeps pointing for this many ticks before it returns to rest. */
    private static final float IDLE_TICKS = 5.0F;

    /** Discord / Patreon social buttons sit bottom-right: size (canvas units), gap between them, and the margin from the window edges. */
    private static final float SOCIAL_SIZE = 20.0F;
    private static final float SOCIAL_GAP = 12.0F;
    private static final float SOCIAL_MARGIN_X = 18.0F;
    private static final float SOCIAL_MARGIN_Y = 16.0F;

    private static final Component COPYRIGHT = Component.m_237113_("Copyright Mojang AB. Do not distribute!");
    private static final Component DISABLE_HINT = Component.m_237115_("gui.quavivel.mainmenu.disable");

    private final List<Entry> entries = new ArrayList<>();
    private final List<Social> socials = new ArrayList<>();
    private final List<NydoMenuLeaves.Perch> perches = new ArrayList<>();
    private int laidOutWidth = -1;
    private int laidOutHeight = -1;

    private float uiScale = 1.0F; // canvas-to-screen factor: guiHeight / DESIGN_HEIGHT
    private float logoX;         // logo top-left on screen; everything anchors here
    private float logoY;
    private float cordTarget;    // where the hanging cord should be drifting towards (design units)
    private float cordCurrent;   // the cord's present position; eases towards cordTarget
    private boolean cordPlaced;
    private int selected;        // entry under keyboard focus
    private int hovered = -1;
    private float idleTicks;     // ticks left to keep pointing after a selection
    private boolean keyboardDriven;
    private long lastFrameMillis;

    @Nullable
    private Component multiplayerDisabledReason;

    public NydoTitleScreen() {
        super(Component.m_237115_("narrator.screen.title"));
    }

    /** The menu never pauses the game. */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /** Escape does not close the menu. */
    @Override
    public boolean m_6913_() {
        return false;
    }

    /** The menu plays its own ambient music. */
    @Override
    @Nullable
    public Music m_278176_() {
        return NydoMenuMusic.ambient();
    }

    @Override
    protected void m_7856_() {
        NydoMenuAssets.smoothScene();
        multiplayerDisabledReason = multiplayerDisabledReason();
        lastFrameMillis = Util.m_137550_();

        entries.clear();
        entries.add(new Entry("singleplayer", 122.0F, () -> f_96541_.m_91152_(new SelectWorldScreen(this))));
        entries.add(new Entry("multiplayer", 155.0F, this::openMultiplayer).enabled(multiplayerDisabledReason == null));
        entries.add(new Entry("options", 185.0F, () -> f_96541_.m_91152_(new OptionsScreen(this, f_96541_.f_91066_))));
        entries.add(new Entry("credits", 215.0F, () -> f_96541_.m_91152_(new NydoCreditsScreen(this))));
        entries.add(new Entry("quit", 266.0F, () -> f_96541_.m_91395_()));

        socials.clear();
        // Community links come from the client config, with built-in defaults.
        addSocial(NydoMenuAssets.ICON_DISCORD, "discord", ModClientConfig.value(ModClientConfig.MAINMENU_DISCORD_URL, "https://chat.example/invite"));
        addSocial(NydoMenuAssets.ICON_PATREON, "patreon", ModClientConfig.value(ModClientConfig.MAINMENU_PATREON_URL, "https://support.example/page"));

        // Keeps keyboard focus valid if the entry list ever shrinks between inits; selected
        // survives re-init otherwise.
        if (selected >= entries.size()) {
            selected = 0;
        }
        // Forces layout to rerun even at an unchanged size, because the entry and social lists
        // were just rebuilt and hold no positions yet.
        laidOutWidth = -1;
        layout();
    }

    /** Adds a social button only when it has a URL - an empty config value omits it entirely. */
    private void addSocial(ResourceLocation icon, String key, String url) {
        // Null or blank URLs are dropped, so layout only ever positions buttons that have a link.
        if (url != null && !url.isBlank()) {
            socials.add(new Social(icon, key, url));
        }
    }

    /** Converts the design-space geometry into screen space; runs again whenever the window resizes. */
    private void layout() {
        // Re-measuring is skipped unless the size changed; init resets laidOutWidth to -1 so the
        // first layout after init always runs.
        if (laidOutWidth == f_96543_ && laidOutHeight == f_96544_) {
            return;
        }
        laidOutWidth = f_96543_;
        laidOutHeight = f_96544_;
        uiScale = f_96544_ / DESIGN_HEIGHT;
        logoX = LOGO_X * uiScale;
        logoY = f_96544_ / 2.0F + LOGO_DY * uiScale;
        // Perches: each entry title's on-screen span, handed to the leaves.
        perches.clear();
        for (Entry entry : entries) {
            entry.measure(this);
            perches.add(new NydoMenuLeaves.Perch(entry.x, entry.x + entry.titleWidth, entry.y));
        }
        // Social buttons, bottom-right, laid right-to-left in declaration order (Discord left of Patreon).
        float size = SOCIAL_SIZE * uiScale;
        float gap = SOCIAL_GAP * uiScale;
        float x = f_96543_ - SOCIAL_MARGIN_X * uiScale - size;
        float y = f_96544_ - SOCIAL_MARGIN_Y * uiScale - size;
        // Placed from the last social backwards, each one step further left, so declaration order
        // reads left to right.
        for (int i = socials.size() - 1; i >= 0; i--) {
            socials.get(i).place(x, y, size);
            x -= size + gap;
        }
        // Only the first layout resets the cord; later resizes keep its present position so a
        // resize never jumps it.
        if (!cordPlaced) {
            // The cord starts at its resting position.
            cordCurrent = IDLE_BEAD_Y;
            cordTarget = IDLE_BEAD_Y;
            cordPlaced = true;
        }
    }

    /**
     * Aims the bead at the middle of the entry's title ink; an index out of range falls back to
     * the first entry's row.
     */
    private float beadTargetFor(int index) {
        // The fallback 122 is the singleplayer row's designY, so an out-of-range index aims at
        // that row's top edge rather than the middle of its ink.
        return (index >= 0 && index < entries.size()) ? entries.get(index).designY + TITLE_INK_H / 2.0F : 122.0F;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        layout();
        long now = Util.m_137550_();
        // 50 ms is one game tick; after a 1 s stall deltaTicks is 5 rather than 20, so the cord
        // moves at most five ticks' worth in one frame.
        float deltaTicks = Math.min((now - lastFrameMillis) / 50.0F, 5.0F); // cap so a stall never snaps the cord
        lastFrameMillis = now;

        NydoMenuScene.render(graphics, f_96543_, f_96544_, uiScale, mouseX, mouseY);
        renderPanel(graphics);
        renderLogo(graphics);

        // Mouse hover takes over the cord immediately; keyboard targeting is committed at select time.
        int over = entryAt(mouseX, mouseY);
        // Hover clears keyboard mode so the idle countdown resumes once the pointer leaves.
        if (over >= 0) {
            keyboardDriven = false;
            // Sound and selection fire only when the pointer moves onto a different entry, not
            // every frame it rests there.
            if (over != hovered) {
                select(over); // re-arms the idle timer and points the bead - same path as keyboard select
            }
            hovered = over;
            idleTicks = IDLE_TICKS;
            cordTarget = beadTargetFor(over);
        } else {
            hovered = -1;
            // While the keyboard drives selection the cord stays on the selected entry
            // indefinitely instead of returning to rest.
            if (!keyboardDriven) {
                // The cord keeps pointing for a moment after the mouse leaves, then eases back to rest.
                idleTicks = Math.max(0.0F, idleTicks - deltaTicks);
                if (idleTicks <= 0.0F) {
                    cordTarget = IDLE_BEAD_Y;
                }
            }
        }
        advanceCord(deltaTicks);
        renderCord(graphics);

        for (Entry entry : entries) {
            entry.render(graphics, this);
        }
        for (Social social : socials) {
            social.render(graphics, mouseX, mouseY);
        }
        renderFooter(graphics);
        // The base screen draws its widgets after the menu's own layers, before the leaves.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Leaves go over the logo, the panel and the entry text alike.
        NydoMenuLeaves.render(graphics, f_96543_, f_96544_, uiScale, perches);

        // Tooltips draw absolutely last, after leaves, cord and text, so the leaves never fly over them.
        for (Social social : socials) {
            if (social.contains(mouseX, mouseY)) {
                graphics.m_280557_(f_96547_, social.tooltip, mouseX, mouseY);
                // Only one tooltip is drawn per frame.
                break; // the two buttons never overlap
            }
        }
    }

    private void renderPanel(GuiGraphics graphics) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(PANEL_X * uiScale, 0.0F, 0.0F);
        // Stretches the 322 by 512 texture to PANEL_W design units wide and the full screen
        // height, regardless of aspect.
        graphics.m_280168_().m_85841_(PANEL_W * uiScale / 322.0F, f_96544_ / 512.0F, 1.0F);
        graphics.m_280411_(NydoMenuAssets.PANEL, 0, 0, 322, 512, 0.0F, 0.0F, 322, 512, 322, 512);
        graphics.m_280168_().m_85849_();
    }

    private void renderLogo(GuiGraphics graphics) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(logoX, logoY, 0.0F);
        // Maps the 659 by 270 logo texture onto LOGO_W by LOGO_H design units.
        graphics.m_280168_().m_85841_(LOGO_W * uiScale / 659.0F, LOGO_H * uiScale / 270.0F, 1.0F);
        graphics.m_280411_(NydoMenuAssets.LOGO, 0, 0, 659, 270, 0.0F, 0.0F, 659, 270, 659, 270);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Eases the cord towards its target: exponential approach, but with a constant-speed floor
     * (never past the target) so the last stretch always closes. A stall jump (capped to 5 ticks)
     * eases in over consecutive frames.
     */
    private void advanceCord(float deltaTicks) {
        float remaining = cordTarget - cordCurrent;
        // Snapping within 0.05 units ends the approach instead of leaving ever-smaller steps
        // running forever.
        if (Math.abs(remaining) < 0.05F) {
            cordCurrent = cordTarget;
            return;
        }
        // Per-frame fraction that compounds correctly over fractional ticks: with EASE_PER_TICK
        // 0.125 and deltaTicks 2, factor is 1 - 0.875^2 = 0.234, the same as two single-tick
        // steps.
        float factor = 1.0F - (float) Math.pow(1.0 - EASE_PER_TICK, deltaTicks);
        float step = remaining * factor;
        // Floor step is capped at the remaining distance, so forcing a minimum speed can never
        // overshoot the target.
        float slowest = Math.min(Math.abs(remaining), EASE_MIN_SPEED * deltaTicks);
        if (Math.abs(step) < slowest) {
            step = Math.copySign(slowest, remaining);
        }
        cordCurrent += step;
    }

    /**
     * Draws the hanging cord: a solid line from the top of the screen down to the top strip, the
     * top strip itself, then the animated cord below it, placed so the bead sits at cordCurrent.
     */
    private void renderCord(GuiGraphics graphics) {
        // Design offset from the top of the cord strip to its bead.
        float beadOffset = 318.31006F;
        float cordX = logoX + CORD_DX * uiScale;
        // The strip is drawn from its top, so subtracting beadOffset lands the bead itself at
        // cordCurrent; at cordCurrent -31 the strip top sits 349.31 design units above the logo
        // top.
        float cordY = logoY + (cordCurrent - beadOffset) * uiScale;

        RenderSystem.enableBlend();

        // Top strip, above the cord and moving with it.
        float topX = cordX + CORD_TOP_DX * uiScale;
        float topY = cordY + CORD_TOP_DY * uiScale;
        // When the strip's top is at or above the screen top there is no gap to bridge, so the
        // line is skipped.
        if (topY > 0.0F) {
            // Solid line from the top of the screen down to meet the strip, so it never floats loose
            // above the moving cord.
            float lineX = topX + 11.413044F * uiScale;
            // At least one pixel wide so the line stays visible on small windows where 2.17 design
            // units would round to nothing.
            float lineW = Math.max(1.0F, 2.173913F * uiScale);
            // Ceil on the far edges keeps the line touching the strip instead of stopping a
            // fractional pixel short.
            graphics.m_280509_((int) lineX, 0, (int) Math.ceil(lineX + lineW), (int) Math.ceil(topY), TITLE_COLOR);
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(topX, topY, 0.0F);
        // Texture is 23 by 358; scaled to CORD_TOP_W by CORD_TOP_H design units.
        graphics.m_280168_().m_85841_(CORD_TOP_W * uiScale / 23.0F, CORD_TOP_H * uiScale / 358.0F, 1.0F);
        graphics.m_280411_(NydoMenuAssets.CORD_TOP, 0, 0, 23, 358, 0.0F, 0.0F, 23, 358, 23, 358); // static, not animated
        graphics.m_280168_().m_85849_();

        // Lower cord, drawn from the animation's current frame.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(cordX, cordY, 0.0F);
        // The cord frame is treated as 100 by 358 texels and scaled to CORD_W by CORD_H design
        // units.
        graphics.m_280168_().m_85841_(CORD_W * uiScale / 100.0F, CORD_H * uiScale / 358.0F, 1.0F);
        NydoMenuAssets.CORD.draw(graphics, NydoMenuAssets.currentFrame());
        graphics.m_280168_().m_85849_();
    }

    private void renderFooter(GuiGraphics graphics) {
        int width = f_96547_.m_92852_(COPYRIGHT);
        graphics.m_280614_(f_96547_, COPYRIGHT, f_96543_ - width - 2, f_96544_ - 10, 0xFFDDDDDD, true);
        // Clickable: turns the custom menu off and returns to vanilla.
        graphics.m_280614_(f_96547_, DISABLE_HINT, 4, f_96544_ - 10, 0xFFBBB2A6, true);
    }

    /** True when the click lands on the bottom-left "disable the custom menu" toggle. */
    private boolean clickedDisableToggle(double mouseX, double mouseY) {
        // Hit box spans the text width and the ten pixels the footer line occupies, one pixel
        // above its baseline row.
        return mouseX >= 4 && mouseX <= 4 + f_96547_.m_92852_(DISABLE_HINT) && mouseY >= f_96544_ - 11 && mouseY <= f_96544_ - 1;
    }

    private int entryAt(double mouseX, double mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).contains(mouseX, mouseY)) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        if (index < 0 || index >= entries.size()) {
            return;
        }
        selected = index;
        idleTicks = IDLE_TICKS;
        cordTarget = beadTargetFor(index);
        // Hover sound, if enabled in the client config.
        if (ModClientConfig.<Boolean>value(ModClientConfig.MAINMENU_HOVER_SOUND, Boolean.TRUE)) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(ModSounds.MAINMENU_HOVER.get(), 1.0F));
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here; others fall through to the base screen.
        if (button == 0) {
            // The disable toggle first - it sits over the footer, clear of the social buttons.
            if (clickedDisableToggle(mouseX, mouseY)) {
                disableCustomMenu();
                return true;
            }
            // Social buttons next - they sit in their own area (bottom-right), clear of the entries.
            for (Social social : socials) {
                if (social.contains(mouseX, mouseY)) {
                    openLink(social.url);
                    return true;
                }
            }
            int index = entryAt(mouseX, mouseY);
            if (index >= 0) {
                Entry entry = entries.get(index);
                if (entry.enabled) {
                    entry.action.run();
                }
                // A click on a disabled entry is still consumed; in practice contains already
                // rejects disabled entries.
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (key == 264) { // DOWN
            keyboardDriven = true;
            moveSelection(1);
            return true;
        }
        if (key == 265) { // UP
            keyboardDriven = true;
            moveSelection(-1);
            return true;
        }
        if (key == 257 || key == 335) { // ENTER / KP_ENTER
            // Guards against a selection left over from an earlier entry list.
            if (selected >= 0 && selected < entries.size()) {
                Entry entry = entries.get(selected);
                if (entry.enabled) {
                    entry.action.run();
                }
            }
            return true;
        }
        return super.m_7933_(key, scanCode, modifiers);
    }

    private void moveSelection(int direction) {
        int size = entries.size();
        // Tries every other entry once; if none is enabled the selection stays put. With a single
        // enabled entry the loop reselects it after a full lap.
        for (int step = 1; step <= size; step++) {
            // floorMod wraps both ways, so up from the first entry lands on the last.
            int index = Math.floorMod(selected + direction * step, size);
            if (entries.get(index).enabled) {
                select(index);
                return;
            }
        }
    }

    /**
     * Turns the custom menu off: sets the config value to false, saves it, then opens a fresh
     * vanilla title screen.
     */
    private void disableCustomMenu() {
        // Saved before switching screens so the vanilla menu persists across restarts.
        ModClientConfig.MAINMENUCUSTOMNYDO.set(false);
        ModClientConfig.MAINMENUCUSTOMNYDO.save();
        f_96541_.m_91152_(new TitleScreen());
    }

    private void openMultiplayer() {
        if (multiplayerDisabledReason != null) {
            return;
        }
        f_96541_.m_91152_(f_96541_.f_91066_.f_92083_ ? new JoinMultiplayerScreen(this) : new SafetyScreen(this));
    }

    private void openLink(String url) {
        // Asks for confirmation first, then returns to this screen either way.
        f_96541_.m_91152_(new ConfirmLinkScreen(accepted -> {
            if (accepted) {
                Util.m_137581_().m_137646_(url);
            }
            // Returning to this same instance reruns init, which rebuilds entries and socials.
            f_96541_.m_91152_(this);
        }, url, true));
    }

    @Nullable
    private Component multiplayerDisabledReason() {
        // A null reason means multiplayer is allowed; any non-null reason disables the entry.
        if (f_96541_.m_91400_()) {
            return null;
        }
        BanDetails ban = f_96541_.m_239210_();
        if (ban != null) {
            // A ban with an expiry is temporary; one without is permanent.
            return ban.expires() != null
                    ? Component.m_237115_("title.multiplayer.disabled.banned.temporary")
                    : Component.m_237115_("title.multiplayer.disabled.banned.permanent");
        }
        return Component.m_237115_("title.multiplayer.disabled");
    }

    /** Translated text in the menu font. */
    static Component styled(String key) {
        return Component.m_237115_(key).m_130948_(Style.f_131099_.m_131150_(NydoMenuAssets.FONT));
    }

    /**
     * A bottom-right social button (Discord / Patreon): a tinted icon that turns white on hover
     * and scales up slightly about its centre. Drawn into its own square, clear of the entries.
     */
    private static final class Social {
        private final ResourceLocation icon;
        private final Component tooltip;
        private final String url;
        private float x;
        private float y;
        private float size;

        Social(ResourceLocation icon, String key, String url) {
            this.icon = icon;
            this.tooltip = Component.m_237115_("gui.quavivel.mainmenu." + key);
            this.url = url;
        }

        void place(float x, float y, float size) {
            this.x = x;
            this.y = y;
            this.size = size;
        }

        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
        }

        void render(GuiGraphics graphics, int mouseX, int mouseY) {
            boolean hovered = contains(mouseX, mouseY);
            // Grows 12 percent on hover; offset is negative, shifting the origin up-left so the
            // growth stays centred on the square.
            float grow = hovered ? 1.12F : 1.0F;
            float drawn = size * grow;
            float offset = (size - drawn) / 2.0F;
            int tint = hovered ? 0xFFFFFFFF : 0xCCF2E9DA; // white on hover, muted cream at rest
            RenderSystem.enableBlend();
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x + offset, y + offset, 0.0F);
            // Icons are 256 texels square, scaled down to the drawn size.
            graphics.m_280168_().m_85841_(drawn / 256.0F, drawn / 256.0F, 1.0F);
            // Splits the ARGB tint into shader colour channels; the unsigned shift keeps alpha
            // non-negative.
            graphics.m_280246_((tint >> 16 & 0xFF) / 255.0F, (tint >> 8 & 0xFF) / 255.0F, (tint & 0xFF) / 255.0F, (tint >>> 24 & 0xFF) / 255.0F);
            graphics.m_280411_(icon, 0, 0, 256, 256, 0.0F, 0.0F, 256, 256, 256, 256);
            // The shader colour is global state, so it is reset to avoid tinting later draws.
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            graphics.m_280168_().m_85849_();
        }
    }

    /**
     * One main-menu entry: a title with a smaller subtitle under it. All geometry is relative to
     * the logo's top-left so it tracks resizes.
     */
    private static final class Entry {
        private final Component title;
        private final Component subtitle;
        private final float designY;
        private final Runnable action;
        private boolean enabled = true;

        private float x;
        private float y;
        private float width;
        private float titleWidth;
        private float height;

        Entry(String key, float designY, Runnable action) {
            this.title = styled("gui.quavivel.mainmenu." + key);
            this.subtitle = styled("gui.quavivel.mainmenu." + key + ".subtitle");
            this.designY = designY;
            this.action = action;
        }

        Entry enabled(boolean value) {
            this.enabled = value;
            return this;
        }

        void measure(NydoTitleScreen screen) {
            float scale = screen.uiScale;
            x = screen.logoX + LABEL_DX * scale;
            y = screen.logoY + designY * scale;
            // Widths come from the unscaled font and are multiplied by uiScale to match the scaled
            // drawing.
            titleWidth = screen.f_96547_.m_92852_(title) * scale;
            float subtitleWidth = screen.f_96547_.m_92852_(subtitle) * SUBTITLE_SCALE * scale;
            // The hit box covers whichever line is wider, title or subtitle.
            width = Math.max(titleWidth, subtitleWidth);
            height = ENTRY_H * scale;
        }

        /**
         * Disabled entries never report a hit, so they can't be hovered or clicked.
         */
        boolean contains(double mouseX, double mouseY) {
            return enabled && mouseX >= x && mouseX <= x + width && mouseY >= y && mouseY <= y + height;
        }

        void render(GuiGraphics graphics, NydoTitleScreen screen) {
            int titleColor = enabled ? TITLE_COLOR : DISABLED_COLOR;
            int subtitleColor = enabled ? SUBTITLE_COLOR : DISABLED_COLOR;
            float scale = screen.uiScale;

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x, y, 0.0F);
            // Title drawn at uiScale horizontally and squashed to 78 percent vertically.
            graphics.m_280168_().m_85841_(scale, scale * TITLE_SQUASH, 1.0F);
            graphics.m_280614_(screen.f_96547_, title, 0, 0, titleColor, true);
            graphics.m_280168_().m_85849_();

            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(x, y + SUBTITLE_DY * scale, 0.0F);
            // Subtitle uses the same squash on top of its smaller scale.
            graphics.m_280168_().m_85841_(scale * SUBTITLE_SCALE, scale * SUBTITLE_SCALE * TITLE_SQUASH, 1.0F);
            graphics.m_280614_(screen.f_96547_, subtitle, 0, 0, subtitleColor, true);
            graphics.m_280168_().m_85849_();
        }
    }
}
