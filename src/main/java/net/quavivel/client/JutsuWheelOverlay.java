/*
 * Draws the jutsu selection wheel while JutsuWheelState is open, with one text label per entry
 * around the centre. It first calls computeHovered, which also refreshes the cached names, so the
 * entry count read next matches the current scroll; with no entries nothing is drawn. Hover,
 * selection and usability set each label's scale and colour, and the hovered entry's full name is
 * shown as a centre hint.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public class JutsuWheelOverlay {

    public static final IGuiOverlay JUTSU_WHEEL = (gui, graphics, partialTick, sWidth, sHeight) -> {
        if (!JutsuWheelState.isOpen()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        JutsuWheelState.computeHovered(mc);
        int n = JutsuWheelState.getEntryCount();
        if (n <= 0) return;
        int hovered = JutsuWheelState.getHovered();
        int selected = JutsuWheelState.getSelected();

        float cx = sWidth / 2f;
        float cy = sHeight / 2f;

        RadialScrollSkin.drawSegmentedWheel(graphics, cx, cy, n, hovered, partialTick);

        Font font = mc.f_91062_;
        for (int i = 0; i < n; i++) {
            boolean hov = (i == hovered);
            boolean sel = (i == selected);
            boolean usable = JutsuWheelState.isUsable(i);
            float sx = RadialScrollSkin.radialSlotX(cx, i, n);
            float sy = RadialScrollSkin.radialSlotY(cy, i, n);
            String shown = JutsuWheelState.getCompactName(i);
            float scale = hov ? 0.83f * RadialScrollSkin.hoverScale() : sel ? 0.77f : 0.72f;
            // Unusable entries are greyed out, except the selected one, which keeps its bright
            // colour; hover takes precedence over selection.
            int color = usable || sel
                    ? (hov ? 0xFFFFF2B8 : (sel ? 0xFFFFFFFF : 0xFFE2EFFF))
                    : 0xFFA9B2C5;
            RadialScrollSkin.drawCenteredText(graphics, font, shown, sx, sy - 4f, color, true, scale);
        }

        if (hovered >= 0) {
            String name = JutsuWheelState.getName(hovered);
            boolean usable = JutsuWheelState.isUsable(hovered);
            // The hint uses the full name rather than the compact label, and is tinted red when
            // the entry cannot be used.
            RadialScrollSkin.drawWheelHint(graphics, font, name, cx, cy, usable ? 0xFFFFFFFF : 0xFFFF9B8F);
        }
    };

    private JutsuWheelOverlay() {}
}
