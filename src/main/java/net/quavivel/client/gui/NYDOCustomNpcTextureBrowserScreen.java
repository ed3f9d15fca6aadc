/*
 * Lists the PNG resources found under the textures folder, lets the user filter them by substring,
 * pick one and preview it, then hands the pick to a callback. The id list is scanned once into
 * allTextures, sorted by string form and capped; refresh rebuilds filtered from the query and
 * clamps scroll, and refreshRows maps the fixed row buttons onto filtered starting at scroll.
 * Choosing a row only changes selected, while the accept button passes it to the consumer. The
 * preview reads image dimensions on demand and memoizes them, failures included, in a bounded
 * access-ordered cache.
 */
package net.quavivel.client.gui;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/** Pannello compatto per biblioteca texture: ricerca, lista e anteprima sulla stessa schermata. */
public final class NYDOCustomNpcTextureBrowserScreen extends Screen {
    private static final int PANEL_WIDTH = 700;
    private static final int PANEL_HEIGHT = 390;
    private static final int VISIBLE_ROWS = 11;
    /**
     * Ids past the first 20,000 in sorted order are dropped at load and can never be found by the
     * search.
     */
    private static final int MAX_TEXTURES = 20_000;
    private static final int MAX_SIZE_CACHE = 512;

    private final Screen parent;
    private final Consumer<ResourceLocation> accepted;
    private final List<ResourceLocation> allTextures = new ArrayList<>();
    private final List<ResourceLocation> filtered = new ArrayList<>();
    private final NYDOAdminButton[] rows = new NYDOAdminButton[VISIBLE_ROWS];
    /**
     * The third constructor argument true makes the map access-ordered, so each get moves the
     * entry to the end and removeEldestEntry evicts the least recently read size once the cache
     * grows past MAX_SIZE_CACHE.
     */
    private final Map<ResourceLocation, TextureSize> sizeCache =
            new LinkedHashMap<>(64, 0.75F, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<ResourceLocation, TextureSize> eldest) {
                    // The check runs after each insertion, so the map briefly holds 513 entries
                    // and is trimmed straight back to 512.
                    return this.size() > MAX_SIZE_CACHE;
                }
            };

    private EditBox search;
    private NYDOAdminButton acceptButton;
    private ResourceLocation selected;
    /**
     * The query is kept on the screen rather than in the box, so a rebuilt EditBox is refilled
     * with it in m_7856_.
     */
    private String query = "";
    private int scroll;

    public NYDOCustomNpcTextureBrowserScreen(
            Screen parent, ResourceLocation selected, Consumer<ResourceLocation> accepted) {
        super(Component.m_237115_("gui.quavivel.nydo_custom_npc.loaded_textures"));
        this.parent = parent;
        this.selected = selected;
        this.accepted = accepted;
    }

    @Override
    protected void m_7856_() {
        // Running m_7856_ again reuses the scanned list; only an empty result triggers a fresh
        // scan.
        if (allTextures.isEmpty()) {
            f_96541_.m_91098_()
                    .m_214159_(
                            "textures",
                            id -> id.m_135815_().endsWith(".png"))
                    .keySet()
                    .stream()
                    .sorted(Comparator.comparing(ResourceLocation::toString))
                    .limit(MAX_TEXTURES)
                    .forEach(allTextures::add);
        }
        int x = panelX();
        int y = panelY();
        search = new EditBox(
                f_96547_,
                x + 18,
                y + 66,
                384,
                22,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.search_texture"));
        search.m_94199_(128);
        search.m_94144_(query);
        // The responder is set after the initial text, and each edit resets scroll to 0 so the new
        // match list starts at its top.
        search.m_94151_(value -> {
            query = value;
            scroll = 0;
            refresh();
        });
        m_142416_(search);
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            // The lambda needs an effectively final copy of the loop index; the row number is
            // relative to the visible window and is turned into a list index in choose.
            int row = i;
            rows[i] = m_142416_(new NYDOAdminButton(
                    x + 18,
                    y + 94 + i * 22,
                    384,
                    20,
                    Component.m_237119_(),
                    button -> choose(row),
                    NYDOAdminButton.Style.CHOICE));
        }
        m_142416_(new NYDOAdminButton(
                x + 18,
                y + 342,
                34,
                22,
                Component.m_237113_("^"),
                button -> scrollBy(-1),
                NYDOAdminButton.Style.SECONDARY));
        m_142416_(new NYDOAdminButton(
                x + 58,
                y + 342,
                34,
                22,
                Component.m_237113_("v"),
                button -> scrollBy(1),
                NYDOAdminButton.Style.SECONDARY));
        acceptButton = m_142416_(new NYDOAdminButton(
                x + 496,
                y + 350,
                88,
                26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.use_selected"),
                button -> accept(),
                NYDOAdminButton.Style.SUCCESS));
        m_142416_(new NYDOAdminButton(
                x + 590,
                y + 350,
                92,
                26,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.back"),
                button -> m_7379_(),
                NYDOAdminButton.Style.DANGER));
        // The accept button has been assigned by now, so this first refresh also sets its active
        // state.
        refresh();
    }

    private void refresh() {
        filtered.clear();
        // The needle is trimmed and lowercased with Locale.ROOT, and a blank needle matches
        // everything; for example " Zombie " becomes "zombie" and matches
        // "minecraft:textures/entity/zombie/zombie.png".
        String needle = query.trim().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : allTextures) {
            if (needle.isBlank() || id.toString().toLowerCase(Locale.ROOT).contains(needle)) {
                filtered.add(id);
            }
        }
        // The highest scroll leaves the last row full: with 30 matches it is 30 - 11 = 19, showing
        // entries 19 to 29, and with 11 or fewer matches it is 0.
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        scroll = Math.max(0, Math.min(scroll, maximum));
        refreshRows();
    }

    private void refreshRows() {
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            // Rows past the end of filtered are hidden, and their text is left unchanged because
            // they are not drawn.
            rows[i].f_93624_ = index < filtered.size();
            if (index < filtered.size()) {
                ResourceLocation id = filtered.get(index);
                rows[i].m_93666_(Component.m_237113_(id.toString()));
                // The selected id is highlighted and marked only while it is on screen, and it
                // stays selected even when the filter hides it.
                rows[i].setSelected(id.equals(selected));
                rows[i].setMarker(id.equals(selected)
                        ? NYDOAdminButton.Marker.COMPLETE
                        : NYDOAdminButton.Marker.NONE);
            }
        }
        // The guard lets refreshRows run before the accept button exists; once it does, the button
        // is enabled only when something is selected.
        if (acceptButton != null) {
            acceptButton.f_93623_ = selected != null;
        }
    }

    private void choose(int row) {
        int index = scroll + row;
        // A click on a row whose index falls outside filtered is ignored.
        if (index >= 0 && index < filtered.size()) {
            selected = filtered.get(index);
            refreshRows();
        }
    }

    private void scrollBy(int amount) {
        int maximum = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Same clamp as refresh, so repeated scrolling stops at 0 and at filtered.size() - 11.
        scroll = Math.max(0, Math.min(maximum, scroll + amount));
        refreshRows();
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int x = panelX();
        int y = panelY();
        // Only the list card area reacts; there each call moves exactly one row, up for a positive
        // delta and down otherwise, whatever its size, and other positions fall through to the
        // superclass.
        if (mouseX >= x + 12
                && mouseX <= x + 410
                && mouseY >= y + 90
                && mouseY <= y + 340) {
            scrollBy(delta > 0.0 ? -1 : 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    private void accept() {
        if (selected != null) {
            // The screen stays open after accepting, so closing it is left to the consumer.
            accepted.accept(selected);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        NYDOAdminGuiTheme.drawBackdrop(graphics, f_96543_, f_96544_);
        int x = panelX();
        int y = panelY();
        NYDOAdminGuiTheme.drawWindow(
                graphics,
                x,
                y,
                PANEL_WIDTH,
                PANEL_HEIGHT,
                f_96539_,
                f_96547_);
        NYDOAdminGuiTheme.drawCard(graphics, x + 12, y + 52, 396, 282, false);
        NYDOAdminGuiTheme.drawCard(graphics, x + 420, y + 52, 268, 286, true);
        NYDOAdminGuiTheme.drawSectionTitle(
                graphics,
                f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.texture_library"),
                x + 18,
                y + 54,
                384,
                0xFF3E789D);
        NYDOAdminGuiTheme.drawSectionTitle(
                graphics,
                f_96547_,
                Component.m_237115_("gui.quavivel.nydo_custom_npc.texture_preview"),
                x + 432,
                y + 54,
                244,
                0xFF43AFAE);
        // The range is 1-based: scroll 19 with 30 matches reads 20 to 30 of 30, and an empty list
        // reads 0 to 0 of 0.
        int first = filtered.isEmpty() ? 0 : scroll + 1;
        int last = Math.min(filtered.size(), scroll + VISIBLE_ROWS);
        graphics.m_280614_(
                f_96547_,
                Component.m_237110_(
                        "gui.quavivel.nydo_faction.list_position",
                        first,
                        last,
                        filtered.size()),
                x + 100,
                y + 348,
                0xFF586A73,
                false);
        renderTexturePreview(graphics, x, y);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTexturePreview(GuiGraphics graphics, int x, int y) {
        if (selected == null) {
            NYDOAdminGuiTheme.drawWrapped(
                    graphics,
                    f_96547_,
                    Component.m_237115_("gui.quavivel.nydo_custom_npc.texture_select_hint"),
                    x + 434,
                    y + 90,
                    238,
                    0xFF586A73);
            return;
        }
        TextureSize size = textureSize(selected);
        int drawWidth = 0;
        int drawHeight = 0;
        if (size.valid()) {
            // The scale fits the image inside 220 by 176 while keeping its aspect, enlarging small
            // textures too; a 64 by 32 image gets min(3.4375, 5.5) = 3.4375 and is drawn at 220 by
            // 110.
            double fit = Math.min(220.0 / size.width, 176.0 / size.height);
            // Math.max keeps a very thin image at least one pixel wide or tall after rounding.
            drawWidth = Math.max(1, (int) Math.round(size.width * fit));
            drawHeight = Math.max(1, (int) Math.round(size.height * fit));
        }
        // Subtracting half the size centres the image on x + 554, y + 176; for an invalid size
        // both sizes stay 0 and nothing is drawn.
        int drawX = x + 554 - drawWidth / 2;
        int drawY = y + 176 - drawHeight / 2;
        graphics.m_280509_(x + 438, y + 82, x + 670, y + 270, 0xFFE0ECEB);
        graphics.m_280637_(x + 438, y + 82, 232, 188, 0xFFA9BDC0);
        if (size.valid()) {
            // The full width and height are passed both as the source region and as the texture
            // size, so the whole image is stretched into drawWidth by drawHeight.
            graphics.m_280411_(
                    selected,
                    drawX,
                    drawY,
                    drawWidth,
                    drawHeight,
                    0,
                    0,
                    size.width,
                    size.height,
                    size.width,
                    size.height);
        } else {
            NYDOAdminGuiTheme.drawCentered(
                    graphics,
                    f_96547_,
                    Component.m_237115_("gui.quavivel.nydo_custom_npc.preview_unavailable"),
                    x + 554,
                    y + 170,
                    0xFFC9675D);
        }
        graphics.m_280614_(
                f_96547_,
                Component.m_237113_(f_96547_.m_92834_(selected.toString(), 232)),
                x + 438,
                y + 282,
                0xFF24323B,
                false);
        // A size that failed to load shows "?" for both dimensions instead of the cached zeros.
        graphics.m_280614_(
                f_96547_,
                Component.m_237110_(
                        "gui.quavivel.nydo_custom_npc.texture_dimensions",
                        size.valid() ? size.width : "?",
                        size.valid() ? size.height : "?"),
                x + 438,
                y + 298,
                0xFF586A73,
                false);
        graphics.m_280614_(
                f_96547_,
                Component.m_237110_("gui.quavivel.nydo_custom_npc.resource_namespace", selected.m_135827_()),
                x + 438,
                y + 312,
                0xFF586A73,
                false);
    }

    /**
     * Reads the image header through the resource manager and decodes it with NativeImage only to
     * get width and height; a missing resource, an IOException or any RuntimeException leaves
     * INVALID, and that result is cached too, so a broken texture is not reopened on each frame.
     */
    private TextureSize textureSize(ResourceLocation id) {
        TextureSize cached = sizeCache.get(id);
        if (cached != null) {
            return cached;
        }
        TextureSize loaded = TextureSize.INVALID;
        try {
            Resource resource = f_96541_.m_91098_().m_213713_(id).orElse(null);
            if (resource != null) {
                // Try-with-resources closes both the decoded image and the stream even if reading
                // the size throws.
                try (InputStream input = resource.m_215507_();
                     NativeImage image = NativeImage.m_85058_(input)) {
                    loaded = new TextureSize(image.m_84982_(), image.m_85084_());
                }
            }
        } catch (IOException | RuntimeException ignored) {
            // Anteprima fallita: restituiamo un esito negativo in cache.
        }
        sizeCache.put(id, loaded);
        return loaded;
    }

    private int panelX() {
        return f_96543_ / 2 - PANEL_WIDTH / 2;
    }

    private int panelY() {
        // The top edge never goes above 8 pixels, even when the window is shorter than the panel.
        return Math.max(8, f_96544_ / 2 - PANEL_HEIGHT / 2);
    }

    @Override
    public void m_7379_() {
        // Returns to the parent without calling the consumer.
        f_96541_.m_91152_(parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * INVALID is 0 by 0, and valid requires both sides to be positive.
     */
    private record TextureSize(int width, int height) {
        private static final TextureSize INVALID = new TextureSize(0, 0);

        private boolean valid() {
            return this.width > 0 && this.height > 0;
        }
    }
}
