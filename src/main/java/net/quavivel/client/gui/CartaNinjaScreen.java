/*
 * Shows the player's ninja card, with overview, progression, missions and jutsu pack tabs, on a
 * virtual canvas scaled to fit the window. open() clears the client cache and asks for fresh data.
 * Ticks then refresh stale data, and every frame checks whether the cached data belongs to the
 * local player before drawing any progress. The tab, mission scroll and nature-tree view state
 * live on this instance. Clicks, drags and wheel events are converted to logical coordinates and
 * dispatched by tab, and some of them send network messages. During the jutsu-pack tutorial step
 * the screen highlights that tab and reports the first view of it once.
 */
package net.quavivel.client.gui;

import java.util.List;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.quavivel.client.NinjaCardClientState;
import net.quavivel.client.gui.ninjacard.JutsuPackTabRenderer;
import net.quavivel.client.gui.ninjacard.NatureTreeRenderer;
import net.quavivel.client.gui.ninjacard.NatureTreeView;
import net.quavivel.client.gui.ninjacard.NinjaCardRenderer;
import net.quavivel.client.gui.ninjacard.NinjaCardTheme;
import net.quavivel.client.gui.ninjacard.NinjaCardTooltipHelper;
import net.quavivel.client.tutorial.NydoTutorialClientState;
import net.quavivel.network.JutsuPackOpenMessage;
import net.quavivel.network.NinjaMissionActionMessage;
import net.quavivel.network.NydoTutorialJutsuPackViewedMessage;
import net.quavivel.network.QuavivelNetwork;
import net.quavivel.ninjacard.NinjaCardData;
import net.quavivel.tutorial.NydoTutorialStage;
import org.lwjgl.glfw.GLFW;

/**
 * Carte ninja du joueur.
 *
 * <p>L'ecran demande les donnees au serveur et n'affiche aucune progression
 * tant que les donnees du joueur ne sont pas arrivees: un message de
 * chargement est affiche a la place.</p>
 */
public class CartaNinjaScreen extends Screen {
    /** Moment d'ouverture, utilise pour une animation courte et stable. */
    private long openedAtMillis;
    /** Onglet actuellement affiche. */
    private NinjaCardRenderer.Tab activeTab = NinjaCardRenderer.Tab.OVERVIEW;
    /** Facteur d'echelle de l'interface. */
    private float uiScale = 1.0F;
    /** Largeur virtuelle exacte utilisee par tout le rendu de l'ecran. */
    private int logicalWidth = 1030;
    /** Hauteur virtuelle exacte utilisee par tout le rendu de l'ecran. */
    private int logicalHeight = 625;
    /** Defilement du panneau missions, borne a chaque rendu. */
    private int missionScroll;
    /** Evite de renvoyer la confirmation chaque tick sur l'ecran de jutsus. */
    private boolean tutorialPackViewSent;
    /** Etat local de pan/zoom/selection conserve pendant la visite de la carte. */
    private final NatureTreeView natureView = new NatureTreeView();

    public CartaNinjaScreen() {
        super(Component.m_237115_("gui.quavivel.ninja_card.title"));
    }

    /** Ouvre la carte apres avoir demande des donnees fraiches. */
    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a local player there is no card to show, so nothing is cleared or opened.
        if (minecraft.f_91074_ == null) return;
        NinjaCardClientState.clear();
        NinjaCardClientState.requestNow();
        minecraft.m_91152_(new CartaNinjaScreen());
    }

    @Override
    protected void m_7856_() {
        openedAtMillis = Util.m_137550_();
        refreshScale();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // This runs every tick and leaves the interval to NinjaCardClientState. Clicking a mission
        // asks with a shorter threshold of 20.
        NinjaCardClientState.requestIfStale(100);
        confirmJutsuPackTutorialView();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        LocalPlayer player = this.f_96541_ == null ? null : this.f_96541_.f_91074_;
        UUID playerId = player == null ? new UUID(0L, 0L) : player.m_20148_();
        // Until this is true, `data` stays NinjaCardData.EMPTY, only the loading text is shown in
        // place of progress, and tooltips are suppressed.
        boolean ready = NinjaCardClientState.hasDataFor(playerId);
        NinjaCardData data = ready ? NinjaCardClientState.data() : NinjaCardData.EMPTY;
        // The open animation goes from 0 to 1 over 260 ms. At 130 ms after init it is 0.5, and it
        // is capped at 1 from then on.
        float open = Math.min(1.0F, (Util.m_137550_() - this.openedAtMillis) / 260.0F);
        // The scale is recomputed every frame, so resizing the window takes effect without a
        // re-init.
        refreshScale();
        int logicalMouseX = toLogical(mouseX);
        int logicalMouseY = toLogical(mouseY);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(uiScale, uiScale, 1.0F);
        // The scroll is clamped again on every frame because the mission list, and so its maximum,
        // can shrink when new data arrives.
        this.missionScroll = Math.min(this.missionScroll,
                NinjaCardRenderer.missionMaxScroll(data, logicalWidth, logicalHeight));
        NinjaCardRenderer.render(g, this.f_96547_, data, logicalWidth, logicalHeight,
                open, this.activeTab, this.missionScroll);
        if (ready && this.activeTab == NinjaCardRenderer.Tab.PROGRESSION) {
            NatureTreeRenderer.render(g, this.f_96547_, data,
                    NinjaCardRenderer.layout(logicalWidth, logicalHeight), natureView,
                    logicalMouseX, logicalMouseY, Util.m_137550_(), open);
        }
        if (player != null && ready && this.activeTab == NinjaCardRenderer.Tab.OVERVIEW)
            renderPlayerPortrait(g, player, logicalMouseX, logicalMouseY);
        if (!ready) {
            String loading = Component.m_237115_("gui.quavivel.ninja_card.loading").getString();
            g.m_280056_(this.f_96547_, loading,
                    logicalWidth / 2 - this.f_96547_.m_92895_(loading) / 2,
                    logicalHeight / 2, 0xFFE2BD68, false);
        }
        renderJutsuPackTutorialCoach(g);
        // The pose is popped before the tooltips are drawn. They use the raw screen mouse
        // position, not the logical one.
        g.m_280168_().m_85849_();
        if (ready && this.activeTab == NinjaCardRenderer.Tab.OVERVIEW) {
            NinjaCardRenderer.Axis axis = NinjaCardRenderer.hoveredAxis(data,
                    logicalWidth, logicalHeight, logicalMouseX, logicalMouseY);
            if (axis != null) g.m_280666_(this.f_96547_,
                    NinjaCardTooltipHelper.radar(axis, data), mouseX, mouseY);
        } else if (ready && this.activeTab == NinjaCardRenderer.Tab.PROGRESSION) {
            List<Component> tooltip = NatureTreeRenderer.tooltipAt(data,
                    NinjaCardRenderer.layout(logicalWidth, logicalHeight), natureView,
                    logicalMouseX, logicalMouseY);
            if (!tooltip.isEmpty()) g.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
        } else if (this.activeTab == NinjaCardRenderer.Tab.JUTSU_PACK && player != null) {
            int slot = JutsuPackTabRenderer.slotAt(
                    NinjaCardRenderer.layout(logicalWidth, logicalHeight),
                    logicalMouseX, logicalMouseY);
            if (slot >= 0) {
                List<Component> tooltip = JutsuPackTabRenderer.tooltip(player, slot);
                if (!tooltip.isEmpty()) g.m_280666_(this.f_96547_, tooltip, mouseX, mouseY);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here. On the jutsu pack tab the edit button is checked
        // before the tab strip.
        if (button == 0) {
            int logicalMouseX = toLogical(mouseX);
            int logicalMouseY = toLogical(mouseY);
            if (this.activeTab == NinjaCardRenderer.Tab.JUTSU_PACK) {
                NinjaCardRenderer.Layout layout = NinjaCardRenderer.layout(logicalWidth, logicalHeight);
                if (JutsuPackTabRenderer.editButtonAt(layout, logicalMouseX, logicalMouseY)) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new JutsuPackOpenMessage());
                    return true;
                }
            }
            NinjaCardRenderer.Tab tab = NinjaCardRenderer.tabAt(
                    this.f_96547_, logicalWidth, logicalHeight, logicalMouseX, logicalMouseY);
            if (tab != null) {
                // Clicking the missions tab while already on it keeps the current scroll.
                if (tab != this.activeTab && tab == NinjaCardRenderer.Tab.MISSIONS) {
                    // Revenir sur l'onglet missions repart du haut de la liste.
                    this.missionScroll = 0;
                }
                this.activeTab = tab;
                return true;
            }
            if (this.activeTab == NinjaCardRenderer.Tab.MISSIONS) {
                NinjaCardRenderer.MissionClick missionClick =
                        NinjaCardRenderer.missionClickAt(NinjaCardClientState.data(), logicalWidth, logicalHeight,
                                logicalMouseX, logicalMouseY, this.missionScroll);
                if (missionClick != null) {
                    QuavivelNetwork.PACKET_HANDLER.sendToServer(new NinjaMissionActionMessage(
                            missionClick.claim() ? NinjaMissionActionMessage.Action.CLAIM
                                    : NinjaMissionActionMessage.Action.ACCEPT,
                            missionClick.missionId()));
                    // This asks for a quicker refresh so the accepted or claimed state shows soon
                    // after the server acts.
                    NinjaCardClientState.requestIfStale(20);
                    return true;
                }
            }
            if (this.activeTab == NinjaCardRenderer.Tab.PROGRESSION) {
                NinjaCardRenderer.Layout layout =
                        NinjaCardRenderer.layout(logicalWidth, logicalHeight);
                String node = NatureTreeRenderer.nodeAt(layout, natureView,
                        logicalMouseX, logicalMouseY);
                if (node != null) {
                    // Clicking the selected node again clears the selection, and clicking a
                    // different node replaces it.
                    natureView.selectedId = node.equals(natureView.selectedId) ? null : node;
                    return true;
                }
                // Cliquer dans le vide de l'arbre deselectionne le noeud.
                if (NatureTreeRenderer.inCanvas(layout, logicalMouseX, logicalMouseY)) {
                    natureView.selectedId = null;
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && this.activeTab == NinjaCardRenderer.Tab.PROGRESSION) {
            // Convertit le deplacement de la souris en coordonnees logiques.
            float scale = Math.max(0.48F, uiScale);
            natureView.addPan((float) (dragX / scale), (float) (dragY / scale));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.activeTab == NinjaCardRenderer.Tab.MISSIONS) {
            NinjaCardData data = NinjaCardClientState.data();
            int max = NinjaCardRenderer.missionMaxScroll(data, logicalWidth, logicalHeight);
            // Scrolling the wheel up (positive delta) moves the list up by one step. Each notch
            // moves exactly one unit whatever its size, and the result stays within 0..max. The
            // event counts as handled only when the delta is non-zero.
            int direction = delta > 0.0 ? -1 : delta < 0.0 ? 1 : 0;
            this.missionScroll = Math.max(0, Math.min(max, this.missionScroll + direction));
            return direction != 0;
        }
        if (this.activeTab == NinjaCardRenderer.Tab.PROGRESSION) {
            // Zoom is proportional to the wheel delta. One notch of 1.0 adds 0.12 to the tree
            // view's zoom.
            natureView.addZoom((float) delta * 0.12F);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void refreshScale() {
        // The 1030×625 design size is fitted to the window. The logical size is then the window
        // divided by the scale, so the canvas fills the window exactly. For example, 1280 wide at
        // scale 1.2 gives 1067, and the value is never below 1.
        this.uiScale = QuavivelGuiScale.fit(this.f_96543_, this.f_96544_,
                1030, 625);
        logicalWidth = Math.max(1, Math.round(this.f_96543_ / uiScale));
        logicalHeight = Math.max(1, Math.round(this.f_96544_ / uiScale));
    }

    private int toLogical(double screenCoordinate) {
        // The 0.48 floor caps how far a small scale can stretch mouse coordinates.
        return Math.round((float) (screenCoordinate / Math.max(0.48F, uiScale)));
    }

    private void renderPlayerPortrait(GuiGraphics g, LocalPlayer player,
                                      int mouseX, int mouseY) {
        NinjaCardRenderer.Layout layout = NinjaCardRenderer.layout(logicalWidth, logicalHeight);
        NinjaCardRenderer.Portrait box = NinjaCardRenderer.portrait(layout);
        int boxW = box.w();
        int boxH = box.h();
        int boxX = box.x();
        int boxY = box.y();
        NinjaCardTheme.panel(g, boxX, boxY, boxW, boxH);
        int px = boxX + boxW / 2;
        int py = boxY + boxH - 6;
        // The model size follows half the box height, clamped to 24..38. A 60-high box gives 30,
        // and a 100-high box gives 38.
        int scale = Math.max(24, Math.min(38, boxH / 2));
        try {
            // The model's gaze follows the cursor relative to the model's position in the box, so
            // the portrait turns to look at the mouse.
            InventoryScreen.m_274545_(g, px, py, scale,
                    (float) px - mouseX, (float) (boxY + 22) - mouseY, player);
        } catch (Throwable ignored) {
            // Le cadre reste affiche meme si le rendu du modele du joueur echoue.
        }
    }

    /** Signale une seule fois au serveur que l'onglet jutsus a ete vu avec ses donnees chargees. */
    private void confirmJutsuPackTutorialView() {
        LocalPlayer player = this.f_96541_ == null ? null : this.f_96541_.f_91074_;
        // All of these must hold at once: the message has not been sent yet, the player exists,
        // the jutsu pack tab is open, that player's data has loaded, and the tutorial is active at
        // the JUTSU_PACK stage. The flag lasts for this screen instance only, so reopening the
        // card can send it again.
        if (tutorialPackViewSent || player == null
                || this.activeTab != NinjaCardRenderer.Tab.JUTSU_PACK
                || !NinjaCardClientState.hasDataFor(player.m_20148_())
                || !NydoTutorialClientState.isActive()
                || NydoTutorialClientState.stage() != NydoTutorialStage.JUTSU_PACK) return;
        tutorialPackViewSent = true;
        QuavivelNetwork.PACKET_HANDLER.sendToServer(new NydoTutorialJutsuPackViewedMessage());
    }

    /** Met en avant l'onglet jutsus pendant l'etape correspondante du tutoriel. */
    private void renderJutsuPackTutorialCoach(GuiGraphics g) {
        // The highlight only shows while the tutorial waits on this step and the player is not
        // already on the target tab.
        if (!NydoTutorialClientState.isActive()
                || NydoTutorialClientState.stage() != NydoTutorialStage.JUTSU_PACK
                || this.activeTab == NinjaCardRenderer.Tab.JUTSU_PACK) return;
        NinjaCardRenderer.TabBounds target = NinjaCardRenderer.tabBounds(
                this.f_96547_, logicalWidth, logicalHeight,
                NinjaCardRenderer.Tab.JUTSU_PACK);
        // The alpha pulses between 0x87 and 0x87+84 (135 to 219) on a sine wave with a period of
        // about 2π·155 ≈ 974 ms. It is then combined with the gold colour to form the outer
        // border.
        int pulse = 0x87 + (int) Math.round((Math.sin(Util.m_137550_() / 155.0) + 1.0) * 42.0);
        int glow = (pulse << 24) | 0x00E2BD68;
        g.m_280509_(target.x() - 5, target.y() - 5, target.x() + target.w() + 5,
                target.y() + target.h() + 5, NinjaCardTheme.alpha(0xFFE2BD68, 0x48));
        NinjaCardTheme.border(g, target.x() - 3, target.y() - 3,
                target.w() + 6, target.h() + 6, glow);
        NinjaCardTheme.border(g, target.x() - 1, target.y() - 1,
                target.w() + 2, target.h() + 2, 0xFFFFD97A);
        NinjaCardRenderer.Layout layout = NinjaCardRenderer.layout(logicalWidth, logicalHeight);
        // The tip panel is at most 500 wide and keeps at least 24 units of margin on each side of
        // the layout. The text wraps 12 units inside each edge.
        int panelW = Math.min(500, layout.w() - 48);
        List<FormattedCharSequence> detail = this.f_96547_.m_92923_(
                Component.m_237115_("tutorial.quavivel.card_coach.jutsu_pack.tip"), panelW - 24);
        // The height is 37 units for the title and objective rows, plus 10 per wrapped detail
        // line, plus 10 of bottom padding. Three detail lines give 77.
        int panelH = 47 + detail.size() * 10;
        int panelX = layout.x() + (layout.w() - panelW) / 2;
        // The panel is centred horizontally and sits 12 units above the bottom of the layout.
        int panelY = layout.y() + layout.h() - panelH - 12;
        g.m_280024_(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0191712, 0xF00B0907);
        NinjaCardTheme.border(g, panelX, panelY, panelW, panelH, glow);
        NinjaCardTheme.border(g, panelX + 2, panelY + 2, panelW - 4, panelH - 4, 0xFF4F3920);
        g.m_280614_(this.f_96547_, Component.m_237115_("tutorial.quavivel.card_coach.jutsu_pack.title"),
                panelX + 12, panelY + 9, 0xFFE2BD68, false);
        g.m_280614_(this.f_96547_, Component.m_237115_("tutorial.quavivel.card_coach.jutsu_pack.objective"),
                panelX + 12, panelY + 23, 0xFFF2E7D0, false);
        int y = panelY + 37;
        for (FormattedCharSequence line : detail) {
            g.m_280649_(this.f_96547_, line, panelX + 12, y, 0xFFB7A484, false);
            y += 10;
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // N is treated like Escape, so the same key can close the card.
        if (keyCode == GLFW.GLFW_KEY_N || keyCode == GLFW.GLFW_KEY_ESCAPE) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while the card is open.
        return false;
    }
}
