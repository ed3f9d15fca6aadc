/*
 * Holds the client-side open flag and hovered slot for the pouch wheel, and maps the cursor to one
 * of nine slots. open and close both reset hovered to -1 and switch the mouse handler; close
 * recaptures the mouse only when no screen is set. canOpen requires an active pouch that either
 * has content or can accept the held item.
 */
package net.quavivel.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsuPouch;

public final class JutsuPouchState {

    private static boolean open = false;
    private static int hovered = -1;

    public static final double INNER_RADIUS = 30.0;
    public static final double OUTER_RADIUS = 60.0;

    private JutsuPouchState() { }

    public static boolean isOpen() { return open; }

    public static int getHovered() { return hovered; }

    public static boolean canOpen(Minecraft mc) {
        if (mc.f_91074_ == null) return false;
        ItemStack pouch = ItemJutsuPouch.findActivePouch(mc.f_91074_);
        if (pouch.m_41619_()) return false;
        ItemStack hand = mc.f_91074_.m_21205_();
        return ItemJutsuPouch.hasAnyContent(pouch) || ItemJutsuPouch.isAllowedInPouch(hand);
    }

    public static void open() {
        open = true;
        hovered = -1;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91067_ != null) {
            mc.f_91067_.m_91602_();
        }
    }

    public static void close() {
        open = false;
        hovered = -1;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91067_ != null && mc.f_91080_ == null) {
            mc.f_91067_.m_91601_();
        }
    }

    public static ItemStack pouchStack(Minecraft mc) {
        return mc.f_91074_ == null ? ItemStack.f_41583_ : ItemJutsuPouch.findActivePouch(mc.f_91074_);
    }

    public static int computeHovered(Minecraft mc) {
        if (mc.f_91074_ == null || pouchStack(mc).m_41619_()) {
            hovered = -1;
            return hovered;
        }
        int n = 9;

        double guiW = mc.m_91268_().m_85445_();
        double guiH = mc.m_91268_().m_85446_();
        // Scales the cursor position from window pixels to GUI units, the same space as the wheel
        // drawn at the screen centre.
        double mouseX = mc.f_91067_.m_91589_() * guiW / mc.m_91268_().m_85443_();
        double mouseY = mc.f_91067_.m_91594_() * guiH / mc.m_91268_().m_85444_();

        double dx = mouseX - guiW / 2.0;
        double dy = mouseY - guiH / 2.0;
        double dist = Math.sqrt(dx * dx + dy * dy);

        // Inside the inner ring nothing is hovered; there is no outer cutoff, so any point farther
        // out still picks a slot.
        if (dist < INNER_RADIUS) {
            hovered = -1;
            return hovered;
        }

        double ang = Math.atan2(dx, -dy);
        if (ang < 0) ang += 2.0 * Math.PI;

        double seg = 2.0 * Math.PI / n;
        // atan2(dx, -dy) puts 0 straight up and grows clockwise, and adding half a segment centres
        // slot 0 on the top. With n=9 the segments are 40° wide: 25° gives floor(45/40)=1, and
        // 350° gives floor(370/40)=9, which wraps to 0.
        int idx = (int) Math.floor((ang + seg / 2.0) / seg) % n;
        hovered = idx;
        return idx;
    }
}
