/*
 * Holds the client-side state of a radial selection wheel: whether it is open, which page is
 * shown, which wedge the mouse is over, and a short-lived feedback message. The entry list is
 * rebuilt from DojutsuSlotInventory on every query. It starts with a fixed normal-eye entry, adds
 * one entry per non-empty stored stack, and is cut into pages of ENTRIES_PER_PAGE. computeHovered
 * writes the three hover fields that the getters read, and open, close and the page methods reset
 * them. All state is static, so there is a single wheel per client.
 */
package net.quavivel.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory;

public final class DojutsuWheelState {
    /**
     * Wedges per page. Index 0 of page 0 is always the normal-eye entry, so page 0 holds at most
     * seven stored stacks and later pages hold eight.
     */
    public static final int ENTRIES_PER_PAGE = 8;

    private static boolean open;
    private static int currentPage;
    /**
     * Index into the current page's visibleEntries, not into allEntries. It is -1 when nothing is
     * hovered: an empty list, the centre dead zone, or right after a reset.
     */
    private static int hoveredIndex = -1;
    private static Entry hoveredEntry;
    /**
     * Storage slot of the hovered entry. It is -1 when nothing is hovered or when the normal-eye
     * wedge is hovered.
     */
    private static int hoveredSlot = -1;
    private static Component feedback;
    /**
     * Deadline in System.currentTimeMillis units. getFeedback returns null once this time has
     * passed.
     */
    private static long feedbackUntilMs;

    /**
     * Distances are in the same scaled units as mouseGuiX/mouseGuiY. Below INNER_RADIUS from the
     * centre no wedge is selected. OUTER_RADIUS is used in this class only to place the page
     * arrows above the ring.
     */
    public static final double INNER_RADIUS = 30.0D;
    public static final double OUTER_RADIUS = 60.0D;
    /**
     * The arrows are centred 104 units left and right of the screen centre. Each hit box is 36
     * wide by 24 tall, given here as half extents.
     */
    private static final float PAGE_ARROW_X_OFFSET = 104.0F;
    private static final float PAGE_ARROW_HIT_HALF_W = 18.0F;
    private static final float PAGE_ARROW_HIT_HALF_H = 12.0F;

    private DojutsuWheelState() {
    }

    /**
     * Immutable snapshot of one wedge. visualSlot is 0 for the normal eye and otherwise the
     * 1-based position among stored stacks. storageSlot is the inventory slot from the StackRef,
     * or -1 for the normal eye.
     */
    public static final class Entry {
        private final int visualSlot;
        private final int storageSlot;
        private final boolean normalEye;
        private final ItemStack stack;
        private final Component name;

        private Entry(int visualSlot, int storageSlot, boolean normalEye, ItemStack stack, Component name) {
            this.visualSlot = visualSlot;
            this.storageSlot = storageSlot;
            this.normalEye = normalEye;
            // A null stack or name is replaced by a fixed default, so neither field is ever null.
            this.stack = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
            this.name = name == null ? Component.m_237119_() : name;
        }

        public static Entry normalEyeEntry() {
            // The normal-eye entry carries no item; its label is resolved from a translation key.
            return new Entry(0, -1, true, ItemStack.f_41583_, Component.m_237115_("chattext.quavivel.dojutsu_slot.normal_eye"));
        }

        public static Entry stored(int visualSlot, int storageSlot, ItemStack stack) {
            // The name comes from the stack, falling back to the default Component when the stack
            // is null or its m_41619_ check is true.
            return new Entry(visualSlot, storageSlot, false, stack,
                    stack == null || stack.m_41619_() ? Component.m_237119_() : stack.m_41786_());
        }

        public int visualSlot() {
            return this.visualSlot;
        }

        public int storageSlot() {
            return this.storageSlot;
        }

        public boolean normalEye() {
            return this.normalEye;
        }

        public ItemStack stack() {
            return this.stack.m_41777_();
        }

        public Component name() {
            return this.name;
        }
    }

    public static boolean isOpen() {
        return open;
    }

    public static int getCurrentPage() {
        return currentPage;
    }

    public static int getHoveredIndex() {
        return hoveredIndex;
    }

    public static int getHoveredSlot() {
        return hoveredSlot;
    }

    public static Entry getHoveredEntry() {
        return hoveredEntry;
    }

    public static boolean isHoveredNormalEye() {
        // True only when the last hover update landed on the normal-eye wedge.
        return hoveredEntry != null && hoveredEntry.normalEye();
    }

    public static boolean canOpen(Minecraft mc) {
        // Requires at least one non-empty stored stack. The normal-eye entry alone is not enough
        // to open the wheel.
        return mc.f_91074_ != null && hasStoredDojutsu(mc);
    }

    private static boolean hasStoredDojutsu(Minecraft mc) {
        if (mc == null || mc.f_91074_ == null) {
            return false;
        }
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(mc.f_91074_)) {
            if (ref != null && !ref.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opening clears hover and feedback but keeps the last page. That page is re-clamped because
     * the number of stored stacks may have shrunk since the wheel was last shown.
     */
    public static void open() {
        open = true;
        hoveredIndex = -1;
        hoveredSlot = -1;
        hoveredEntry = null;
        feedback = null;

        Minecraft mc = Minecraft.m_91087_();
        currentPage = clampPage(mc, currentPage);
        if (mc.f_91067_ != null) {
            mc.f_91067_.m_91602_();
        }
    }

    /**
     * Closing keeps currentPage and feedback, so reopening returns to the same page, subject to
     * clamping in open.
     */
    public static void close() {
        open = false;
        hoveredIndex = -1;
        hoveredSlot = -1;
        hoveredEntry = null;

        Minecraft mc = Minecraft.m_91087_();
        // No capturar el ratón si hay una pantalla abierta
        if (mc.f_91067_ != null && mc.f_91080_ == null) {
            mc.f_91067_.m_91601_();
        }
    }

    /**
     * Entries appear in allRefs order, after the normal-eye entry. visualSlot counts only the
     * stacks actually added, so skipped refs leave no gaps: stacks in storage slots 3 and 7 become
     * visual slots 1 and 2. The result is empty only when mc or its f_91074_ is null; otherwise it
     * has at least one entry.
     */
    public static List<Entry> allEntries(Minecraft mc) {
        ArrayList<Entry> entries = new ArrayList<>();
        if (mc == null || mc.f_91074_ == null) {
            return entries;
        }

        entries.add(Entry.normalEyeEntry());

        int visualSlot = 1;
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(mc.f_91074_)) {
            if (ref == null || ref.isEmpty()) {
                continue;
            }
            ItemStack stack = ref.get();
            // The stack returned by get() is checked again, in addition to ref.isEmpty, before an
            // entry is made.
            if (!stack.m_41619_()) {
                entries.add(Entry.stored(visualSlot++, ref.slot(), stack));
            }
        }
        return entries;
    }

    /**
     * Returns the slice for the current page and also writes the clamped page back to currentPage.
     * For example, with 11 entries there are 2 pages, and page 1 yields indices 8 to 10. The slice
     * is copied into a new list that is independent of the full list.
     */
    public static List<Entry> visibleEntries(Minecraft mc) {
        List<Entry> entries = allEntries(mc);
        if (entries.isEmpty()) {
            return Collections.emptyList();
        }
        currentPage = clampPage(mc, currentPage);
        int start = currentPage * ENTRIES_PER_PAGE;
        int end = Math.min(start + ENTRIES_PER_PAGE, entries.size());
        if (start >= end) {
            return Collections.emptyList();
        }
        return new ArrayList<>(entries.subList(start, end));
    }

    /**
     * Only stored entries contribute, so on page 0 each list index is one less than its wedge
     * index, because wedge 0 is the normal eye.
     */
    public static List<Integer> visibleSlots(Minecraft mc) {
        ArrayList<Integer> slots = new ArrayList<>();
        for (Entry entry : visibleEntries(mc)) {
            if (!entry.normalEye()) {
                slots.add(entry.storageSlot());
            }
        }
        return slots;
    }

    /**
     * Ceiling division by ENTRIES_PER_PAGE: 8 entries give (8+7)/8 = 1 page, 9 give 16/8 = 2. The
     * minimum is 1, so the modulo arithmetic in the page methods never divides by zero.
     */
    public static int getPageCount(Minecraft mc) {
        int size = allEntries(mc).size();
        if (size <= 0) {
            return 1;
        }
        return Math.max(1, (size + ENTRIES_PER_PAGE - 1) / ENTRIES_PER_PAGE);
    }

    public static boolean hasMultiplePages(Minecraft mc) {
        return getPageCount(mc) > 1;
    }

    public static void nextPage(Minecraft mc) {
        int pages = getPageCount(mc);
        // Wraps around. With 3 pages, page 2 goes to (2+1+3)%3 = 0. The hover is cleared because
        // wedge indices now refer to different entries.
        currentPage = pages <= 1 ? 0 : (currentPage + 1 + pages) % pages;
        hoveredIndex = -1;
        hoveredSlot = -1;
        hoveredEntry = null;
    }

    public static void previousPage(Minecraft mc) {
        int pages = getPageCount(mc);
        // Adding pages keeps the left operand non-negative, so page 0 with 3 pages goes to
        // (0-1+3)%3 = 2 rather than a negative index.
        currentPage = pages <= 1 ? 0 : (currentPage - 1 + pages) % pages;
        hoveredIndex = -1;
        hoveredSlot = -1;
        hoveredEntry = null;
    }

    /**
     * Result is always within 0 to pages-1.
     */
    private static int clampPage(Minecraft mc, int page) {
        int pages = getPageCount(mc);
        if (pages <= 1) {
            return 0;
        }
        if (page < 0) {
            return 0;
        }
        return Math.min(page, pages - 1);
    }

    public static ItemStack stackForSlot(Minecraft mc, int slot) {
        // Reads the live inventory rather than an Entry snapshot; it returns the default stack
        // when f_91074_ is null.
        return mc.f_91074_ == null ? ItemStack.f_41583_ : DojutsuSlotInventory.getStack(mc.f_91074_, slot);
    }

    /**
     * Scales the raw mouse position by the ratio of the two width readings, m_85445_ over
     * m_85443_. For example, 960 × 480 / 1920 = 240, which puts the mouse in the units used by
     * computeHovered and the arrow positions.
     */
    public static int mouseGuiX(Minecraft mc) {
        if (mc == null || mc.m_91268_() == null) {
            return 0;
        }
        double guiW = mc.m_91268_().m_85445_();
        return (int) Math.round(mc.f_91067_.m_91589_() * guiW / (double) mc.m_91268_().m_85443_());
    }

    public static int mouseGuiY(Minecraft mc) {
        if (mc == null || mc.m_91268_() == null) {
            return 0;
        }
        double guiH = mc.m_91268_().m_85446_();
        return (int) Math.round(mc.f_91067_.m_91594_() * guiH / (double) mc.m_91268_().m_85444_());
    }

    /**
     * The arrow row sits 42 units above the top of the outer ring. With a height reading of 240,
     * that gives 120 - 60 - 42 = 18.
     */
    public static float pageControlY(Minecraft mc) {
        if (mc == null || mc.m_91268_() == null) {
            return 0.0F;
        }
        return (float) mc.m_91268_().m_85446_() / 2.0F - (float) OUTER_RADIUS - 42.0F;
    }

    public static float previousPageX(Minecraft mc) {
        if (mc == null || mc.m_91268_() == null) {
            return 0.0F;
        }
        // With a width reading of 480, the previous arrow is at 240 - 104 = 136 and the next arrow
        // at 344.
        return (float) mc.m_91268_().m_85445_() / 2.0F - PAGE_ARROW_X_OFFSET;
    }

    public static float nextPageX(Minecraft mc) {
        if (mc == null || mc.m_91268_() == null) {
            return 0.0F;
        }
        return (float) mc.m_91268_().m_85445_() / 2.0F + PAGE_ARROW_X_OFFSET;
    }

    public static boolean isMouseOverPreviousPage(Minecraft mc) {
        return isMouseOverPageArrow(mc, previousPageX(mc), pageControlY(mc));
    }

    public static boolean isMouseOverNextPage(Minecraft mc) {
        return isMouseOverPageArrow(mc, nextPageX(mc), pageControlY(mc));
    }

    /**
     * Inclusive rectangle hit test. An arrow at (136, 18) and a mouse at (150, 25) give |14| ≤ 18
     * and |7| ≤ 12, which is a hit. With a single page this always returns false, so hidden arrows
     * never react.
     */
    private static boolean isMouseOverPageArrow(Minecraft mc, float x, float y) {
        if (!hasMultiplePages(mc)) {
            return false;
        }
        int mx = mouseGuiX(mc);
        int my = mouseGuiY(mc);
        return Math.abs((float) mx - x) <= PAGE_ARROW_HIT_HALF_W && Math.abs((float) my - y) <= PAGE_ARROW_HIT_HALF_H;
    }

    /**
     * Returns true only when the click landed on an arrow. The feedback is built after the page
     * changes, so it reports the new 1-based page and the total, for example arguments 2 and 3.
     * The two hit boxes are 208 units apart, so they cannot both match.
     */
    public static boolean handlePageClick(Minecraft mc) {
        if (!hasMultiplePages(mc)) {
            return false;
        }
        if (isMouseOverPreviousPage(mc)) {
            previousPage(mc);
            setFeedback(Component.m_237110_("chattext.quavivel.dojutsu_slot.page_feedback",
                    getCurrentPage() + 1, getPageCount(mc)));
            return true;
        }
        if (isMouseOverNextPage(mc)) {
            nextPage(mc);
            setFeedback(Component.m_237110_("chattext.quavivel.dojutsu_slot.page_feedback",
                    getCurrentPage() + 1, getPageCount(mc)));
            return true;
        }
        return false;
    }

    public static int computeHovered(Minecraft mc) {
        List<Entry> entries = visibleEntries(mc);
        int n = entries.size();
        if (n <= 0) {
            hoveredIndex = -1;
            hoveredSlot = -1;
            hoveredEntry = null;
            return hoveredIndex;
        }

        double guiW = mc.m_91268_().m_85445_();
        double guiH = mc.m_91268_().m_85446_();
        double mouseX = mouseGuiX(mc);
        double mouseY = mouseGuiY(mc);
        double dx = mouseX - guiW / 2.0D;
        double dy = mouseY - guiH / 2.0D;
        double dist = Math.sqrt(dx * dx + dy * dy);
        // There is no outer limit, so any point beyond INNER_RADIUS selects a wedge.
        if (dist < INNER_RADIUS) {
            hoveredIndex = -1;
            hoveredSlot = -1;
            hoveredEntry = null;
            return hoveredIndex;
        }

        // Measures the angle clockwise from straight up, since screen y grows downward: up gives 0
        // and right gives π/2. Negative results are shifted into 0 to 2π.
        double ang = Math.atan2(dx, -dy);
        if (ang < 0.0D) {
            ang += Math.PI * 2.0D;
        }
        double seg = Math.PI * 2.0D / n;
        // Adding half a wedge centres wedge 0 on the top. With n = 4 and seg ≈ 1.571, an angle of
        // 0.6 gives floor(1.385 / 1.571) = 0. An angle of 5.9 gives floor(6.685 / 1.571) = 4, and
        // 4 % 4 = 0, so points just left of the top also map to wedge 0.
        hoveredIndex = (int) Math.floor((ang + seg / 2.0D) / seg) % n;
        hoveredEntry = hoveredIndex >= 0 && hoveredIndex < entries.size() ? entries.get(hoveredIndex) : null;
        // hoveredEntry and hoveredSlot are derived from the index here, so all three fields stay
        // consistent.
        hoveredSlot = hoveredEntry == null || hoveredEntry.normalEye() ? -1 : hoveredEntry.storageSlot();
        return hoveredIndex;
    }

    public static void setFeedback(Component message) {
        feedback = message;
        // Each call replaces the message and restarts a 1400 ms display window.
        feedbackUntilMs = System.currentTimeMillis() + 1400L;
    }

    public static Component getFeedback() {
        // Expiry is checked on read; the stored message is not cleared.
        return feedback != null && System.currentTimeMillis() < feedbackUntilMs ? feedback : null;
    }
}
