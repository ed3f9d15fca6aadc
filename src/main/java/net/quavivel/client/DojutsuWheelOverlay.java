/*
 * Draws the dojutsu selection wheel as a HUD overlay while DojutsuWheelState reports it open.
 * DOJUTSU_WHEEL takes the visible entries, hovered index and page data from DojutsuWheelState,
 * reads the left, right and active eye slots and the enabled flag from DojutsuSlotInventory, and
 * hands the drawing to RadialScrollSkin. Layers go in a fixed order: wheel segments, a batch of
 * slot seals, icons, text markers, the title, page, status, centre and hint plates, and finally
 * the tooltip for the hovered entry.
 */
package net.quavivel.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.DojutsuSlotInventory;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public class DojutsuWheelOverlay {
    /**
     * Receives the partial tick and the scaled screen size; it keeps no state of its own and
     * rebuilds everything from DojutsuWheelState and the player's slots.
     */
    public static final IGuiOverlay DOJUTSU_WHEEL = (gui, graphics, partialTick, sWidth, sHeight) -> {
        if (!DojutsuWheelState.isOpen()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        List<DojutsuWheelState.Entry> entries = DojutsuWheelState.visibleEntries(mc);
        int n = entries.size();
        // An empty page draws nothing at all, not even the title.
        if (n <= 0) return;

        // Hover is recomputed first so the index read on the next line and the tooltip below agree
        // within this call.
        DojutsuWheelState.computeHovered(mc);

        int hovered = DojutsuWheelState.getHoveredIndex();
        // A slot of -1 is matched by the is*Entry helpers against the normal-eye entry instead of
        // a storage slot.
        int leftSlot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, DojutsuSlotInventory.Eye.LEFT);
        int rightSlot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, DojutsuSlotInventory.Eye.RIGHT);
        // activeSlot repeats the slot lookup for the active eye, so the active marker lands on the
        // same entry as that eye's L or R seal.
        DojutsuSlotInventory.Eye activeEye = DojutsuSlotInventory.getActiveEye(mc.f_91074_);
        int activeSlot = DojutsuSlotInventory.getEyeSlot(mc.f_91074_, activeEye);
        boolean dojutsuEnabled = DojutsuSlotInventory.isEnabled(mc.f_91074_);

        float cx = sWidth / 2.0F;
        float cy = sHeight / 2.0F;

        // Segments go first so the seals and icons after them are drawn on top.
        RadialScrollSkin.drawSegmentedWheel(graphics, cx, cy, n, hovered, partialTick);

        Font font = mc.f_91062_;
        // All seals are queued into one buffer between begin and end, so they are emitted together
        // before any item icon is rendered.
        BufferBuilder bb = RadialScrollSkin.begin(graphics);
        Matrix4f matrix = graphics.m_280168_().m_85850_().m_252922_();

        for (int i = 0; i < n; i++) {
            DojutsuWheelState.Entry entry = entries.get(i);

            boolean isLeft = isLeftEntry(entry, leftSlot);
            boolean isRight = isRightEntry(entry, rightSlot);
            boolean isActive = isActiveEntry(entry, activeSlot);

            if (isLeft || isRight || isActive) {
                float sx = RadialScrollSkin.radialSlotX(cx, i, n);
                float sy = RadialScrollSkin.radialSlotY(cy, i, n);

                if (isActive) {
                    // The active seal is large and gold with a lower alpha than the eye seals (108
                    // against 214), and is queued before the small seals at the same slot.
                    RadialScrollSkin.drawSmallSeal(bb, matrix, sx, sy, 21.0F, 255, 203, 82, 108);
                }

                if (isLeft) {
                    // Left seal: a small mark 13 units left of and below the slot centre; its L
                    // label is placed at sy + 8.2 in the text pass.
                    RadialScrollSkin.drawSmallSeal(bb, matrix, sx - 13.0F, sy + 13.0F, 5.8F, 94, 176, 255, 214);
                }

                if (isRight) {
                    // The right seal mirrors the left one, 13 units to the right, in another
                    // colour.
                    RadialScrollSkin.drawSmallSeal(bb, matrix, sx + 13.0F, sy + 13.0F, 5.8F, 255, 88, 82, 214);
                }
            }
        }

        RadialScrollSkin.end(bb);

        for (int i = 0; i < n; i++) {
            DojutsuWheelState.Entry entry = entries.get(i);
            boolean hov = i == hovered;

            float sx = RadialScrollSkin.radialSlotX(cx, i, n);
            float sy = RadialScrollSkin.radialSlotY(cy, i, n);

            if (entry.normalEye()) {
                renderNormalEyeIcon(graphics, font, sx, sy, hov);
                continue;
            }

            ItemStack stored = entry.stack();
            if (stored.m_41619_()) continue;

            // A hovered item is scaled by 1.27 times hoverScale and raised by 1.6, against a flat
            // 1.09 otherwise; for example a hoverScale of 1.1 gives about 1.40.
            float scale = hov ? 1.27F * RadialScrollSkin.hoverScale() : 1.09F;
            RadialScrollSkin.renderCenteredItem(graphics, stored, sx, sy - (hov ? 1.6F : 0.0F), scale);
        }

        // Third pass puts the L, R and star markers over the item icons, with blending switched on
        // for the text.
        graphics.m_280262_();
        RenderSystem.enableBlend();

        for (int i = 0; i < n; i++) {
            DojutsuWheelState.Entry entry = entries.get(i);

            boolean isLeft = isLeftEntry(entry, leftSlot);
            boolean isRight = isRightEntry(entry, rightSlot);
            boolean isActive = isActiveEntry(entry, activeSlot);

            if (isLeft || isRight || isActive) {
                float sx = RadialScrollSkin.radialSlotX(cx, i, n);
                float sy = RadialScrollSkin.radialSlotY(cy, i, n);

                if (isLeft) {
                    RadialScrollSkin.drawCenteredText(graphics, font, "L", sx - 13.0F, sy + 8.2F, 0xFFFFFFFF, true, 0.74F);
                }

                if (isRight) {
                    RadialScrollSkin.drawCenteredText(graphics, font, "R", sx + 13.0F, sy + 8.2F, 0xFFFFFFFF, true, 0.74F);
                }

                if (isActive) {
                    RadialScrollSkin.drawCenteredText(graphics, font, "✦", sx, sy - 25.0F, 0xFFFFE6A6, true, 0.86F);
                }
            }
        }

        Component title = Component.m_237115_("chattext.quavivel.dojutsu_slot.wheel_title");
        // The title sits 102 units above centre; on a 480-high scaled screen cy is 240, so titleY
        // is 138, and the page line goes 16 below it.
        float titleY = cy - 60.0F - 42.0F;
        RadialScrollSkin.drawTextPlate(graphics, font, title.getString(), cx, titleY, 0xFFFFE6A6, 1.08F);

        int pageCount = DojutsuWheelState.getPageCount(mc);
        // Page controls appear only with more than one page; the current page is zero-based, so
        // page 0 of 3 reads as 1 of 3.
        if (pageCount > 1) {
            int page = DojutsuWheelState.getCurrentPage() + 1;
            Component pageText = Component.m_237110_("chattext.quavivel.dojutsu_slot.page", page, pageCount);
            RadialScrollSkin.drawTextPlate(graphics, font, pageText.getString(), cx, titleY + 16.0F, 0xFFDCE9FF, 0.76F);

            // Hovered arrows switch colour and grow from 1.06 to 1.22; their hover tests and
            // positions both come from DojutsuWheelState.
            boolean prevHover = DojutsuWheelState.isMouseOverPreviousPage(mc);
            boolean nextHover = DojutsuWheelState.isMouseOverNextPage(mc);
            float py = DojutsuWheelState.pageControlY(mc);

            RadialScrollSkin.drawTextPlate(graphics, font, "‹", DojutsuWheelState.previousPageX(mc), py,
                    prevHover ? 0xFFFFE066 : 0xFFE9E0FF, prevHover ? 1.22F : 1.06F);
            RadialScrollSkin.drawTextPlate(graphics, font, "›", DojutsuWheelState.nextPageX(mc), py,
                    nextHover ? 0xFFFFE066 : 0xFFE9E0FF, nextHover ? 1.22F : 1.06F);
        }

        // Status text and colour follow the enabled flag read at the top, with one colour for each
        // state.
        Component status = Component.m_237115_(dojutsuEnabled
                ? "chattext.quavivel.dojutsu_slot.status_enabled"
                : "chattext.quavivel.dojutsu_slot.status_disabled");
        RadialScrollSkin.drawTextPlate(graphics, font, status.getString(), cx, cy - 25.0F,
                dojutsuEnabled ? 0xFFB8FFE0 : 0xFFFFB6B6, 0.82F);

        DojutsuWheelState.Entry hoveredEntry = DojutsuWheelState.getHoveredEntry();
        // Stays empty for a normal-eye entry, which is why the tooltip branch below tests
        // normalEye before looking at the stack.
        ItemStack hoveredStack = ItemStack.f_41583_;

        if (hoveredEntry != null) {
            // The hovered name is trimmed to 172 width units and shown just above centre; with no
            // hover an idle prompt takes its place.
            String shown = RadialScrollSkin.trim(font, hoveredEntry.name().getString(), 172);
            RadialScrollSkin.drawTextPlate(graphics, font, shown, cx, cy - 5.0F, 0xFFFFFFFF, 0.92F);

            if (!hoveredEntry.normalEye()) {
                hoveredStack = hoveredEntry.stack();
            }
        } else {
            Component center = Component.m_237115_("chattext.quavivel.dojutsu_slot.wheel_center_idle");
            RadialScrollSkin.drawTextPlate(graphics, font,
                    RadialScrollSkin.trim(font, center.getString(), 190),
                    cx, cy - 5.0F, 0xFFE9E0FF, 0.82F);
        }

        Component hintActive = Component.m_237115_("chattext.quavivel.dojutsu_slot.wheel_controls_active");
        Component hintEquip = Component.m_237115_("chattext.quavivel.dojutsu_slot.wheel_controls_equip");
        Component hintToggle = Component.m_237115_("chattext.quavivel.dojutsu_slot.wheel_controls_toggle");

        // Three hint lines sit 82, 98 and 114 units below centre, 16 apart, the first trimmed to
        // 270 and the others to 300.
        RadialScrollSkin.drawTextPlate(graphics, font, RadialScrollSkin.trim(font, hintActive.getString(), 270),
                cx, cy + 60.0F + 22.0F, 0xFFDCE9FF, 0.78F);

        RadialScrollSkin.drawTextPlate(graphics, font, RadialScrollSkin.trim(font, hintEquip.getString(), 300),
                cx, cy + 60.0F + 38.0F, 0xFFDCE9FF, 0.78F);

        RadialScrollSkin.drawTextPlate(graphics, font, RadialScrollSkin.trim(font, hintToggle.getString(), 300),
                cx, cy + 60.0F + 54.0F, 0xFFDCE9FF, 0.78F);

        Component feedback = DojutsuWheelState.getFeedback();
        if (feedback != null) {
            RadialScrollSkin.drawTextPlate(graphics, font, RadialScrollSkin.trim(font, feedback.getString(), 220),
                    cx, cy + 60.0F + 74.0F, 0xFFFFE066, 0.92F);
        }

        // The tooltip is drawn last so it covers every other layer.
        if (hoveredEntry != null) {
            if (hoveredEntry.normalEye()) {
                drawNormalEyeTooltip(graphics, font, mc, hoveredEntry);
            } else if (!hoveredStack.m_41619_()) {
                drawDojutsuTooltip(graphics, font, mc, hoveredStack, hoveredEntry, leftSlot, rightSlot, activeSlot, activeEye);
            }
        }
    };

    /**
     * Picks the entry that shows the L seal: the normal-eye entry when leftSlot is -1, otherwise
     * the entry whose storage slot equals leftSlot. For example, a leftSlot of 3 marks the stored
     * entry in slot 3 and never the normal-eye entry.
     */
    private static boolean isLeftEntry(DojutsuWheelState.Entry entry, int leftSlot) {
        return entry.normalEye() ? leftSlot == -1 : entry.storageSlot() == leftSlot;
    }

    /**
     * Same rule as isLeftEntry, applied to the right eye's slot.
     */
    private static boolean isRightEntry(DojutsuWheelState.Entry entry, int rightSlot) {
        return entry.normalEye() ? rightSlot == -1 : entry.storageSlot() == rightSlot;
    }

    private static boolean isActiveEntry(DojutsuWheelState.Entry entry, int activeSlot) {
        return entry.normalEye() ? activeSlot == -1 : entry.storageSlot() == activeSlot;
    }

    /**
     * Draws a ◉ glyph above an N in place of an item; hovering recolours both and scales them by
     * 1.05 times hoverScale instead of 0.92.
     */
    private static void renderNormalEyeIcon(GuiGraphics graphics, Font font, float sx, float sy, boolean hovered) {
        float scale = hovered ? 1.05F * RadialScrollSkin.hoverScale() : 0.92F;
        RadialScrollSkin.drawCenteredText(graphics, font, "◉", sx, sy - 10.0F, hovered ? 0xFFFFE066 : 0xFFE9E0FF, true, scale * 1.35F);
        RadialScrollSkin.drawCenteredText(graphics, font, "N", sx, sy + 5.0F, hovered ? 0xFFFFE066 : 0xFFDCE9FF, true, scale * 0.82F);
    }

    /**
     * Fixed five-line tooltip for the normal-eye entry: its name, its visual slot number and three
     * explanatory lines, offset 14 right and 12 down from the GUI-scaled mouse.
     */
    private static void drawNormalEyeTooltip(GuiGraphics graphics, Font font, Minecraft mc, DojutsuWheelState.Entry entry) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237115_("chattext.quavivel.dojutsu_slot.normal_eye").m_130940_(ChatFormatting.GOLD));
        lines.add(Component.m_237110_("chattext.quavivel.dojutsu_slot.tooltip_storage", entry.visualSlot()).m_130940_(ChatFormatting.DARK_GRAY));
        lines.add(Component.m_237115_("chattext.quavivel.dojutsu_slot.tooltip_normal_left").m_130940_(ChatFormatting.AQUA));
        lines.add(Component.m_237115_("chattext.quavivel.dojutsu_slot.tooltip_normal_right").m_130940_(ChatFormatting.RED));
        lines.add(Component.m_237115_("chattext.quavivel.dojutsu_slot.tooltip_normal_one_side").m_130940_(ChatFormatting.GRAY));

        int mouseX = DojutsuWheelState.mouseGuiX(mc);
        int mouseY = DojutsuWheelState.mouseGuiY(mc);
        graphics.m_280666_(font, lines, mouseX + 14, mouseY + 12);
    }

    private static void drawDojutsuTooltip(GuiGraphics graphics,
                                           Font font,
                                           Minecraft mc,
                                           ItemStack stack,
                                           DojutsuWheelState.Entry entry,
                                           int leftSlot,
                                           int rightSlot,
                                           int activeSlot,
                                           DojutsuSlotInventory.Eye activeEye) {
        // Returns without drawing when there is no player, since the tooltip lines are built for
        // that player.
        if (mc.f_91074_ == null) return;

        // Starts from the stack's own tooltip lines but rebuilds the header: gold name, storage
        // line, then an optional state line.
        List<Component> lines = new ArrayList<>(stack.m_41651_(mc.f_91074_, TooltipFlag.Default.f_256752_));
        List<Component> enriched = new ArrayList<>();

        enriched.add(stack.m_41786_().m_6881_().m_130940_(ChatFormatting.GOLD));
        enriched.add(Component.m_237110_("chattext.quavivel.dojutsu_slot.tooltip_storage", entry.visualSlot()).m_130940_(ChatFormatting.DARK_GRAY));

        // Compares storage slots directly, unlike the is*Entry helpers, because the caller reaches
        // here only for entries that are not the normal eye.
        boolean left = entry.storageSlot() == leftSlot;
        boolean right = entry.storageSlot() == rightSlot;
        boolean active = entry.storageSlot() == activeSlot;

        // The state line joins the present labels with two-space separators; an entry that is both
        // left and active reads as the left label, two spaces, then the active label with L filled
        // in.
        if (left || right || active) {
            MutableComponent state = Component.m_237119_();

            if (left) {
                state.m_7220_(Component.m_237115_("chattext.quavivel.dojutsu_slot.tooltip_left").m_130940_(ChatFormatting.AQUA));
            }
            if (right) {
                // The separator is added only when the line already holds text, so a lone label
                // has no leading gap.
                if (!state.getString().isEmpty()) state.m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY));
                state.m_7220_(Component.m_237115_("chattext.quavivel.dojutsu_slot.tooltip_right").m_130940_(ChatFormatting.RED));
            }
            if (active) {
                if (!state.getString().isEmpty()) state.m_7220_(Component.m_237113_("  ").m_130940_(ChatFormatting.DARK_GRAY));
                state.m_7220_(Component.m_237110_("chattext.quavivel.dojutsu_slot.tooltip_active", activeEye == DojutsuSlotInventory.Eye.LEFT ? "L" : "R")
                        .m_130940_(ChatFormatting.YELLOW));
            }

            enriched.add(state);
        }

        // Skip the first tooltip line (the item name), already added above
        for (int i = 1; i < lines.size(); i++) {
            Component line = lines.get(i);
            // Blank lines from the item's own tooltip are left out.
            if (!line.getString().isBlank()) enriched.add(line);
        }

        int mouseX = DojutsuWheelState.mouseGuiX(mc);
        int mouseY = DojutsuWheelState.mouseGuiY(mc);
        graphics.m_280666_(font, enriched, mouseX + 14, mouseY + 12);
    }

    private DojutsuWheelOverlay() {
    }
}
