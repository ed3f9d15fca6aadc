/*
 * Draws a client HUD strip near the bottom of the screen for the jutsu currently being cast,
 * reading the local cast state afresh every frame. The lambda scales to a 640x360 logical layout,
 * turns the jutsu into a list of seal names, and draws three things: a header, the abbreviated
 * sequence coloured by progress, and a progress bar. Nothing is stored between frames.
 */
package net.quavivel.gui.overlay;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.quavivel.client.NarutoPlayerAnimatorClient;
import net.quavivel.client.gui.QuavivelGuiScale;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.ItemNinjutsu;
import net.quavivel.system.HandSealRegistry;

public final class OverlayJutsuHandSigns {
    private static final String[] SEAL_NAMES = new String[]{
            "Tora", "Inu", "Saru", "Tori", "Hebi", "Hitsuji",
            "Tatsu", "Mi", "Usagi", "Ne", "Ushi", "Uma"
    };
    private static final int READY_COLOR = 0xFF55FF55;
    private static final int ACTIVE_COLOR = 0xFFFFD84A;
    private static final int PENDING_COLOR = 0xFFCC6666;
    private static final int MUTED_COLOR = 0xFF8A8A8A;

    @OnlyIn(Dist.CLIENT)
    public static final IGuiOverlay JUTSU_HAND_SIGNS = (gui, graphics, partialTick, width, height) -> {
        Minecraft minecraft = Minecraft.m_91087_();
        NarutoPlayerAnimatorClient.JutsuCastHudState state = NarutoPlayerAnimatorClient.getLocalJutsuCastHudState();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || state == null) {
            return;
        }
        // Width and height are reassigned to logical units, so every coordinate below is in scaled
        // space. The pose push here must stay paired with the pop at the end.
        float uiScale = QuavivelGuiScale.fit(width, height, 640, 360);
        width = Math.max(1, Math.round(width / uiScale));
        height = Math.max(1, Math.round(height / uiScale));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(uiScale, uiScale, 1.0F);

        String[] names = resolveSealNames(state.jutsu(), state.movementCount());
        int completed = state.completedMovements();
        boolean ready = state.ready();
        // The index is clamped to 0..length-1, so names[activeIndex] never overflows. For example,
        // with 4 names and completed at 7 the index becomes 3. This is safe because
        // resolveSealNames always returns at least one name.
        int activeIndex = Math.min(Math.max(0, completed), names.length - 1);
        // Until the state is ready, the completed count is capped at length-1, so the last seal
        // keeps the active colour instead of turning green early.
        int displayedCompleted = ready ? names.length : Math.min(completed, names.length - 1);
        String header = ready
                ? "LISTO - suelta para lanzar"
                : "Sello " + (activeIndex + 1) + "/" + names.length + ": " + names[activeIndex];
        Font font = minecraft.f_91062_;
        int sequenceWidth = sequenceWidth(font, names);
        int contentWidth = Math.max(132, Math.max(font.m_92895_(header), sequenceWidth));
        // The width is capped to leave a 6px margin on each side, so on narrow screens it can drop
        // below the 132 minimum.
        contentWidth = Math.min(contentWidth, width - 12);
        int left = (width - contentWidth) / 2;
        int top = height - 61;

        graphics.m_280509_(left - 5, top - 3, left + contentWidth + 5, top + 31, 0x900A0A0A);
        graphics.m_280056_(font, header, (width - font.m_92895_(header)) / 2, top, ready ? READY_COLOR : ACTIVE_COLOR, true);
        drawSequence(graphics, font, names, displayedCompleted, ready, width / 2, top + 12);

        int barWidth = Math.min(132, contentWidth);
        int barLeft = (width - barWidth) / 2;
        graphics.m_280509_(barLeft, top + 25, barLeft + barWidth, top + 28, 0xFF303030);
        int filled = Math.round(barWidth * state.progress());
        if (filled > 0) {
            graphics.m_280509_(barLeft, top + 25, barLeft + filled, top + 28, ready ? READY_COLOR : progressColor(state.progress()));
        }
        graphics.m_280168_().m_85849_();
    };

    /**
     * The length is forced to at least 1. A one-seal KAGEBUNSHIN cast shows "Cruz". Otherwise a
     * registry sequence repeats cyclically: a 3-seal entry stretched to length 5 gives indices
     * 0,1,2,0,1. Without an entry, the index is base + 5i + 3i² mod 12. With base 0 this gives 0
     * (Tora), 8 (Usagi), then 22 mod 12 = 10 (Ushi). floorMod keeps negative hashes and
     * out-of-range registry indices inside 0..11.
     */
    private static String[] resolveSealNames(ItemJutsu.JutsuEnum jutsu, int requestedLength) {
        int length = Math.max(1, requestedLength);
        String[] result = new String[length];
        if (length == 1 && jutsu == ItemNinjutsu.KAGEBUNSHIN) {
            result[0] = "Cruz";
            return result;
        }
        HandSealRegistry.Entry entry = HandSealRegistry.byJutsu(jutsu);
        int base = jutsu == null || jutsu.unlocalizedName == null ? 0 : jutsu.unlocalizedName.hashCode();
        for (int i = 0; i < length; i++) {
            int sequenceIndex = entry != null && entry.sequence.length > 0
                    ? entry.sequence[i % entry.sequence.length]
                    : Math.floorMod(base + i * 5 + i * i * 3, SEAL_NAMES.length);
            result[i] = SEAL_NAMES[Math.floorMod(sequenceIndex, SEAL_NAMES.length)];
        }
        return result;
    }

    /**
     * This must add the same widths that drawSequence advances by, or the centred row drifts off
     * centre.
     */
    private static int sequenceWidth(Font font, String[] names) {
        int width = 0;
        for (int i = 0; i < names.length; i++) {
            width += font.m_92895_(shortName(names[i]));
            if (i + 1 < names.length) {
                width += font.m_92895_(" > ");
            }
        }
        return width;
    }

    private static void drawSequence(GuiGraphics graphics, Font font, String[] names, int completed, boolean ready, int centerX, int y) {
        int x = centerX - sequenceWidth(font, names) / 2;
        for (int i = 0; i < names.length; i++) {
            String label = shortName(names[i]);
            // Seals before the completed count, or all of them once ready, use the ready colour.
            // The seal at the completed count uses the active colour, and the rest use the pending
            // colour.
            int color = ready || i < completed ? READY_COLOR : (i == completed ? ACTIVE_COLOR : PENDING_COLOR);
            graphics.m_280056_(font, label, x, y, color, true);
            x += font.m_92895_(label);
            if (i + 1 < names.length) {
                graphics.m_280056_(font, " > ", x, y, MUTED_COLOR, true);
                x += font.m_92895_(" > ");
            }
        }
    }

    /**
     * Names of up to four characters are kept whole, and longer ones are cut to three: "Hitsuji"
     * becomes "Hit", while "Tora" is unchanged.
     */
    private static String shortName(String name) {
        return name.length() <= 4 ? name : name.substring(0, 3);
    }

    /**
     * Below 0.5 the colour blends from the first colour toward the active colour. From 0.5 upward
     * it blends from the active colour toward the ready colour, so 0.75 lands halfway between
     * those two.
     */
    private static int progressColor(float progress) {
        if (progress < 0.5F) {
            return blend(0xFFDD5555, ACTIVE_COLOR, progress * 2.0F);
        }
        return blend(ACTIVE_COLOR, READY_COLOR, (progress - 0.5F) * 2.0F);
    }

    /**
     * Each channel is interpolated linearly with t clamped to 0..1, and alpha is forced opaque.
     * For example, a channel going from 255 to 85 at t=0.5 gives 255 + (85-255)*0.5 = 170.
     */
    private static int blend(int from, int to, float amount) {
        float t = Math.max(0.0F, Math.min(1.0F, amount));
        int red = Math.round((((from >> 16) & 0xFF) + ((((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * t)));
        int green = Math.round((((from >> 8) & 0xFF) + ((((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * t)));
        int blue = Math.round(((from & 0xFF) + (((to & 0xFF) - (from & 0xFF)) * t)));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    private OverlayJutsuHandSigns() {
    }
}
