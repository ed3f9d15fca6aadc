/*
 * Draws the nine-slot radial wheel for the active pouch while JutsuPouchState reports it open, and
 * draws nothing when there is no player or no pouch. On each frame it asks JutsuPouchState to
 * recompute the hovered slot from the mouse. It then uses RadialScrollSkin to lay out the
 * segments, the stored items, a centre action label and a hint for the hovered slot. The highlight
 * and the hint both read the hovered index from that one call, so they always agree.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.item.ItemJutsuPouch;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public class JutsuPouchOverlay {

    public static final IGuiOverlay JUTSU_POUCH_WHEEL = (gui, graphics, partialTick, sWidth, sHeight) -> {
        if (!JutsuPouchState.isOpen()) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;

        ItemStack pouch = JutsuPouchState.pouchStack(mc);
        if (pouch.m_41619_()) return;

        // Fixed at nine to match the count in JutsuPouchState.computeHovered; changing one without
        // the other would misalign the hover detection and the drawn slots.
        int n = 9;
        JutsuPouchState.computeHovered(mc);
        int hovered = JutsuPouchState.getHovered();
        ItemStack hand = mc.f_91074_.m_21205_();
        // An empty hand counts as allowed, so the centre label turns red only when the held item
        // may not be stored.
        boolean handAllowed = hand.m_41619_() || ItemJutsuPouch.isAllowedInPouch(hand);

        float cx = sWidth / 2f;
        float cy = sHeight / 2f;

        RadialScrollSkin.drawSegmentedWheel(graphics, cx, cy, n, hovered, partialTick);

        for (int i = 0; i < n; i++) {
            boolean hov = (i == hovered);
            float sx = RadialScrollSkin.radialSlotX(cx, i, n);
            float sy = RadialScrollSkin.radialSlotY(cy, i, n);
            ItemStack stored = ItemJutsuPouch.getStack(pouch, i);

            float scale = hov ? 1.22f * RadialScrollSkin.hoverScale() : 1.08f;
            if (!stored.m_41619_()) {
                RadialScrollSkin.renderCenteredItem(graphics, stored, sx, sy - (hov ? 1.5f : 0f), scale);
            }
        }

        graphics.m_280262_();
        Font font = mc.f_91062_;
        String centerText = hand.m_41619_() ? "Extraer" : (handAllowed ? "Guardar / Cambiar" : "Mano invalida");
        RadialScrollSkin.drawCenteredText(graphics, font, centerText, cx, cy + 31f,
                handAllowed ? 0xFFFFE6A6 : 0xFFFF8B78, true, 0.86f);

        if (hovered >= 0) {
            ItemStack stored = ItemJutsuPouch.getStack(pouch, hovered);
            // An empty hovered slot shows an empty-slot or insert prompt depending on the hand; a
            // filled slot shows the item's name, trimmed to 180 pixels.
            Component text = stored.m_41619_()
                    ? Component.m_237113_(hand.m_41619_() ? "Slot vacio" : "Insertar")
                    : stored.m_41786_();
            String shown = RadialScrollSkin.trim(font, text.getString(), 180);
            RadialScrollSkin.drawWheelHint(graphics, font, shown, cx, cy,
                    stored.m_41619_() ? 0xFFDCE9FF : 0xFFFFFFFF);
        }
    };

    private JutsuPouchOverlay() {}
}
