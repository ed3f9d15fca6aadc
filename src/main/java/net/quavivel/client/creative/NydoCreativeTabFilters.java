/*
 * Adds a scrollable rail of category buttons beside the creative inventory that filters the mod's
 * own creative tab. A session is created per screen on init; the render hook checks every frame
 * whether that tab is selected and, on entering it, snapshots the tab's item list once and sorts
 * it into one catalogue per category with classify. Picking a category swaps the menu's item list
 * for that catalogue and records the choice in a static field, so the next screen opens on the
 * same category. Buttons are created hidden and only shown while the mod tab is active.
 */
package net.quavivel.client.creative;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModCreativeTabs;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDnaInjection;
import net.quavivel.item.ItemDnaSample;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemTaijutsu;
import net.quavivel.mixin.CreativeModeInventoryScreenAccessor;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NydoCreativeTabFilters {
    /**
     * Number of category buttons on the rail at once. With 11 categories the scroll offset ranges
     * 0 to 7.
     */
    private static final int VISIBLE_CATEGORY_COUNT = 4;

    /**
     * Sessions are keyed by screen, and an entry is removed when its screen closes.
     */
    private static final Map<CreativeModeInventoryScreen, Session> SESSIONS = new WeakHashMap<>();

    /**
     * Shared across screens, so a reopened inventory starts on the category last picked.
     */
    private static Category lastSelected = Category.ALL;

    private NydoCreativeTabFilters() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            Session session = new Session(screen, lastSelected);
            SESSIONS.put(screen, session);

            for (int i = 0; i < VISIBLE_CATEGORY_COUNT; i++) {
                final int visibleIndex = i;
                Button button = Button.m_253074_(Component.m_237119_(), pressed -> selectVisible(session, visibleIndex))
                        .m_252987_(screen.getGuiLeft() - 27, screen.getGuiTop() + 10 + i * 29, 23, 23)
                        .m_253136_();
                session.categoryButtons.add(button);
                event.addListener(button);
            }

            session.upButton = Button.m_253074_(Component.m_237119_(), pressed -> scroll(session, -1))
                    .m_252987_(screen.getGuiLeft() - 27, screen.getGuiTop() - 13, 23, 18)
                    .m_253136_();
            session.downButton = Button.m_253074_(Component.m_237119_(), pressed -> scroll(session, 1))
                    .m_252987_(screen.getGuiLeft() - 27, screen.getGuiTop() + 128, 23, 18)
                    .m_253136_();
            event.addListener(session.upButton);
            event.addListener(session.downButton);
            session.updateButtons(false);
        }
    }

    @SubscribeEvent
    public static void onScreenClosing(ScreenEvent.Closing event) {
        if (event.getScreen() instanceof CreativeModeInventoryScreen screen) {
            SESSIONS.remove(screen);
        }
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof CreativeModeInventoryScreen screen)) {
            return;
        }

        Session session = SESSIONS.get(screen);
        if (session == null) {
            return;
        }

        boolean mainTab = isMainTab();
        if (mainTab != session.mainTabActive) {
            session.mainTabActive = mainTab;
            if (mainTab) {
                session.captureBaseItems();
                session.applySelected();
            }
            session.updateButtons(mainTab);
        }

        if (!mainTab) {
            return;
        }

        renderRail(event.getGuiGraphics(), session);
    }

    /**
     * Slot indexes past the last category resolve to null and are ignored.
     */
    private static void selectVisible(Session session, int visibleIndex) {
        Category category = session.visibleCategory(visibleIndex);
        if (category != null) {
            select(session, category);
        }
    }

    /**
     * Refuses when the mod tab is not selected, since the menu list then belongs to another tab.
     * Capture runs first so the snapshot is the unfiltered list, not a previous filter.
     */
    private static void select(Session session, Category category) {
        if (!isMainTab() || category == null) {
            return;
        }
        session.captureBaseItems();
        session.selected = category;
        lastSelected = category;
        session.applySelected();
        session.updateButtons(true);
    }

    /**
     * Clamps to 0 to maxOffset and returns early on no change. For example, at offset 7 a step of
     * +1 gives min(7, 8) = 7, so nothing is redrawn.
     */
    private static void scroll(Session session, int direction) {
        int maxOffset = Math.max(0, Category.values().length - VISIBLE_CATEGORY_COUNT);
        int next = Math.max(0, Math.min(maxOffset, session.categoryOffset + direction));
        if (next == session.categoryOffset) {
            return;
        }
        session.categoryOffset = next;
        session.updateButtons(session.mainTabActive);
    }

    /**
     * Draws the backing panel from 29 to 2 px left of the GUI and 7 to 127 px below its top, which
     * encloses the four slots (the last ends at top + 120). Each shown slot is framed with the
     * selected style, the hover style, or the plain style, in that priority, and its icon is drawn
     * 3 px inside. The heading shows the selected category and its catalogue size, for instance
     * "Weapons (12)".
     */
    private static void renderRail(GuiGraphics graphics, Session session) {
        int outerLeft = session.screen.getGuiLeft() - 29;
        int outerTop = session.screen.getGuiTop() + 7;
        int outerRight = session.screen.getGuiLeft() - 2;
        int outerBottom = session.screen.getGuiTop() + 127;

        graphics.m_280509_(outerLeft, outerTop, outerRight, outerBottom, 0xD0111016);
        graphics.m_280509_(outerLeft, outerTop, outerLeft + 1, outerBottom, 0xFF6E3442);
        graphics.m_280509_(outerRight - 1, outerTop, outerRight, outerBottom, 0xFF251E29);

        for (int i = 0; i < VISIBLE_CATEGORY_COUNT; i++) {
            Category category = session.visibleCategory(i);
            Button button = session.categoryButtons.get(i);
            // Skips slots with no category and slots whose flag updateButtons clears when they are
            // not shown.
            if (category == null || !button.f_93624_) {
                continue;
            }
            boolean selected = category == session.selected;
            boolean hovered = button.m_198029_();
            int fill = selected ? 0xF0280A12 : hovered ? 0xE02A202A : 0xD014121A;
            int border = selected ? 0xFFFF535C : hovered ? 0xFFE6A3AA : 0xFF5B4050;
            renderFrame(graphics, button.m_252754_(), button.m_252907_(), 23, 23, fill, border);
            graphics.m_280480_(category.icon(), button.m_252754_() + 3, button.m_252907_() + 3);
        }

        renderArrow(graphics, session.upButton, true);
        renderArrow(graphics, session.downButton, false);

        Category selected = session.selected;
        Component label = Component.m_237115_(selected.translationKey)
                .m_7220_(Component.m_237113_(" (" + session.size(selected) + ")"));
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, label,
                session.screen.getGuiLeft() + 5, session.screen.getGuiTop() + 6, 0xFFF1D7D7, false);
    }

    /**
     * Fills the rectangle, then paints a 1 px border along each of its four edges over the fill.
     */
    private static void renderFrame(GuiGraphics graphics, int x, int y, int w, int h, int fill, int border) {
        graphics.m_280509_(x, y, x + w, y + h, fill);
        graphics.m_280509_(x, y, x + w, y + 1, border);
        graphics.m_280509_(x, y + h - 1, x + w, y + h, border);
        graphics.m_280509_(x, y, x + 1, y + h, border);
        graphics.m_280509_(x + w - 1, y, x + w, y + h, border);
    }

    /**
     * The arrow colour depends on the second flag updateButtons sets, which is false at either end
     * of the scroll range, so a greyed arrow means no further movement.
     */
    private static void renderArrow(GuiGraphics graphics, Button button, boolean up) {
        if (button == null || !button.f_93624_) {
            return;
        }
        int color = button.f_93623_ ? 0xFFDAB4B9 : 0xFF5A434A;
        int x = button.m_252754_();
        int y = button.m_252907_();
        renderFrame(graphics, x, y, 23, 18, 0xD014121A, 0xFF5B4050);
        // Draws a small triangle, one horizontal line per row
        for (int row = 0; row < 5; row++) {
            // The up arrow widens from 3 to 11 px over five rows, while the down arrow narrows
            // from 11 to 3. With left = x + 11 - width / 2, width 3 spans x+10 to x+13 and width
            // 11 spans x+6 to x+17, keeping each row centred in the 23 px button.
            int width = up ? 3 + row * 2 : 11 - row * 2;
            int left = x + 11 - width / 2;
            int top = up ? y + 5 + row : y + 5 + row;
            graphics.m_280509_(left, top, left + width, top + 1, color);
        }
    }

    private static CreativeModeInventoryScreen.ItemPickerMenu itemMenu(CreativeModeInventoryScreen screen) {
        // The cast goes through Object so the compiler accepts converting the screen's menu to the
        // item picker type.
        return (CreativeModeInventoryScreen.ItemPickerMenu) (Object) screen.m_6262_();
    }

    private static boolean isMainTab() {
        // Compares by identity against the registered tab object.
        return CreativeModeInventoryScreenAccessor.nydo$getSelectedTab() == ModCreativeTabs.TAB_MOD_TAB.get();
    }

    /**
     * Declaration order sets the rail order and the ordinals used for offsets. ALL is filled from
     * the whole snapshot, while every other constant receives the items that classify assigns to
     * it.
     */
    private enum Category {
        ALL("gui.quavivel.creative.all", ModItems.NINJUTSU::get),
        DOJUTSU("gui.quavivel.creative.dojutsu", ModItems.SHARINGAN_HELMET::get),
        JUTSU("gui.quavivel.creative.jutsu", ModItems.SCROLL_RASENGAN::get),
        TAIJUTSU("gui.quavivel.creative.taijutsu", ModItems.TAIJUTSU::get),
        WEAPONS("gui.quavivel.creative.weapons", ModItems.KUNAI::get),
        CLOTHING("gui.quavivel.creative.clothing", ModItems.NINJA_ARMOR_KONOHA_BODY::get),
        SUMMONS("gui.quavivel.creative.summons", ModItems.NINJA_KONOHA_SPAWN_EGG::get),
        BLOCKS("gui.quavivel.creative.blocks", ModItems.NINE_TAILS_CAGE::get),
        FOOD("gui.quavivel.creative.food", ModItems.ICHIRAKU_RAMEN::get),
        GENETICS("gui.quavivel.creative.genetics", ModItems.DNA_SAMPLE::get),
        UTILITIES("gui.quavivel.creative.utilities", ModItems.JUTSU_POUCH::get);

        private final String translationKey;
        private final Supplier<? extends Item> icon;

        Category(String translationKey, Supplier<? extends Item> icon) {
            this.translationKey = translationKey;
            this.icon = icon;
        }

        /**
         * The supplier is resolved on every call, so each render builds a fresh stack from the
         * registered item.
         */
        ItemStack icon() {
            return new ItemStack(this.icon.get());
        }
    }

    /**
     * Per-screen state: the buttons, the item snapshot and the filtered catalogues. It lives in
     * SESSIONS until its screen closes.
     */
    private static final class Session {
        private final CreativeModeInventoryScreen screen;
        private final List<Button> categoryButtons = new ArrayList<>(VISIBLE_CATEGORY_COUNT);
        private final Map<Category, List<ItemStack>> catalogues = new EnumMap<>(Category.class);
        private Button upButton;
        private Button downButton;
        private Category selected;
        private int categoryOffset;
        /**
         * Null until the mod tab is first seen active; it then stays fixed for the session.
         */
        private List<ItemStack> baseItems;
        /**
         * Starts false, so the first render on the mod tab counts as a switch and applies the
         * filter.
         */
        private boolean mainTabActive;

        private Session(CreativeModeInventoryScreen screen, Category selected) {
            this.screen = screen;
            this.selected = selected;
            // Picks an offset that shows the selected category. For example, JUTSU (ordinal 2)
            // gives offset 2, placing it in the top slot, while GENETICS (ordinal 9) is capped at
            // 7, showing BLOCKS to UTILITIES with GENETICS third.
            this.categoryOffset = Math.max(0, Math.min(selected.ordinal(), Category.values().length - VISIBLE_CATEGORY_COUNT));
        }

        private void captureBaseItems() {
            // Capturing once matters, because after applySelected the menu list holds a filtered
            // set, and a second capture would treat that as the full tab.
            if (this.baseItems != null) {
                return;
            }
            this.baseItems = copy(itemMenu(this.screen).f_98639_);
            this.catalogues.put(Category.ALL, copy(this.baseItems));

            // Each item lands in exactly one catalogue, the category classify returns, besides
            // ALL.
            for (Category category : Category.values()) {
                if (category == Category.ALL) {
                    continue;
                }
                List<ItemStack> filtered = new ArrayList<>();
                for (ItemStack stack : this.baseItems) {
                    if (classify(stack) == category) {
                        filtered.add(stack.m_41777_());
                    }
                }
                this.catalogues.put(category, filtered);
            }
        }

        /**
         * Refills the menu's own list in place, then calls the menu with 0.0F after the swap.
         * Nothing happens if the catalogues have not been captured yet.
         */
        private void applySelected() {
            List<ItemStack> items = this.catalogues.get(this.selected);
            if (items == null) {
                return;
            }
            CreativeModeInventoryScreen.ItemPickerMenu menu = itemMenu(this.screen);
            menu.f_98639_.clear();
            menu.f_98639_.addAll(copy(items));
            menu.m_98642_(0.0F);
        }

        private Category visibleCategory(int visibleIndex) {
            int category = this.categoryOffset + visibleIndex;
            Category[] values = Category.values();
            return category < 0 || category >= values.length ? null : values[category];
        }

        private int size(Category category) {
            List<ItemStack> items = this.catalogues.get(category);
            return items == null ? 0 : items.size();
        }

        /**
         * The category slots get their show and enable flags from the same value, and their
         * tooltips are refreshed because scrolling changes which category a slot holds. The arrows
         * are shown whenever the mod tab is active but enabled only when the offset can still move
         * that way.
         */
        private void updateButtons(boolean mainTab) {
            for (int i = 0; i < this.categoryButtons.size(); i++) {
                Category category = visibleCategory(i);
                Button button = this.categoryButtons.get(i);
                boolean visible = mainTab && category != null;
                button.f_93624_ = visible;
                button.f_93623_ = visible;
                if (visible) {
                    button.m_257544_(Tooltip.m_257550_(Component.m_237115_(category.translationKey)));
                }
            }

            int maxOffset = Math.max(0, Category.values().length - VISIBLE_CATEGORY_COUNT);
            if (this.upButton != null) {
                this.upButton.f_93624_ = mainTab;
                this.upButton.f_93623_ = mainTab && this.categoryOffset > 0;
                this.upButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.quavivel.creative.previous")));
            }
            if (this.downButton != null) {
                this.downButton.f_93624_ = mainTab;
                this.downButton.f_93623_ = mainTab && this.categoryOffset < maxOffset;
                this.downButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.quavivel.creative.next")));
            }
        }
    }

    /**
     * The first matching rule wins, so the order sets priority. An id containing "sharingan" is
     * DOJUTSU even if the item is armour; any id starting with "scroll_" is JUTSU; and an edible
     * block item is FOOD before BLOCKS. Items matching no rule fall to UTILITIES.
     */
    private static Category classify(ItemStack stack) {
        Item item = stack.m_41720_();
        // Uses only the path part of the registry id, so the namespace never affects matching.
        String id = itemId(item).m_135815_();

        if (item instanceof ItemDnaSample || item instanceof ItemDnaInjection) {
            return Category.GENETICS;
        }
        if (item instanceof ItemDojutsu.Base || hasDojutsuIdentity(id)) {
            return Category.DOJUTSU;
        }
        if (item instanceof ItemTaijutsu.RangedItem || hasTaijutsuIdentity(id)) {
            return Category.TAIJUTSU;
        }
        if (item instanceof ItemJutsu.Base || id.startsWith("scroll_") || hasJutsuIdentity(id)) {
            return Category.JUTSU;
        }
        if (item instanceof SpawnEggItem || id.endsWith("_spawn_egg")) {
            return Category.SUMMONS;
        }
        if (item instanceof ArmorItem || hasClothingIdentity(id)) {
            return Category.CLOTHING;
        }
        if (item.m_41472_()) {
            return Category.FOOD;
        }
        if (item instanceof BlockItem) {
            return Category.BLOCKS;
        }
        if (item instanceof SwordItem || item instanceof BowItem || item instanceof CrossbowItem
                || item instanceof TieredItem || hasWeaponIdentity(id)) {
            return Category.WEAPONS;
        }
        return Category.UTILITIES;
    }

    private static boolean hasDojutsuIdentity(String id) {
        return containsAny(id, "sharingan", "byakugan", "rinnegan", "mangekyo", "tenseigan", "ketsuryugan",
                "izanagi", "izanami", "susanoo", "yata_");
    }

    private static boolean hasTaijutsuIdentity(String id) {
        return containsAny(id, "taijutsu", "eightgates", "64_palms", "air_palm", "kaiten", "twin_lion",
                "enhanced_strength", "cellular_activation");
    }

    private static boolean hasJutsuIdentity(String id) {
        return containsAny(id, "ninjutsu", "senjutsu", "kekkei_mora", "ash_bones", "chakra_mode", "sage_staff",
                "shikotsumyaku", "inton", "yoton", "hyoton", "bakuton", "jinton", "futton", "jiton", "ranton",
                "shakuton", "shoton", "koton", "meiton");
    }

    private static boolean hasClothingIdentity(String id) {
        return containsAny(id, "helmet", "_body", "_legs", "robe", "mask_", "clothes_");
    }

    private static boolean hasWeaponIdentity(String id) {
        return containsAny(id, "sword", "kunai", "senbon", "shuriken", "blade", "scythe", "staff", "claw",
                "spear", "gauntlet", "gunbai", "hammer", "axe", "cleaver", "fan", "fuma", "bomb",
                "explosive_tag", "poison_");
    }

    /**
     * Plain substring match anywhere in the id, for example "kunai" matches any id that contains
     * it. It returns true on the first needle found.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    private static ResourceLocation itemId(Item item) {
        return BuiltInRegistries.f_257033_.m_7981_(item);
    }

    /**
     * Builds a new list with one entry per source stack, so later clearing or refilling the menu's
     * list does not alter a catalogue.
     */
    private static List<ItemStack> copy(List<ItemStack> source) {
        List<ItemStack> copy = new ArrayList<>(source.size());
        for (ItemStack stack : source) {
            copy.add(stack.m_41777_());
        }
        return copy;
    }
}
