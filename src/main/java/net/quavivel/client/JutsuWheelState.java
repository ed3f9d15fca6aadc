/*
 * Keeps the client state of the jutsu wheel: the open flag, the hovered entry, the captured target
 * and a cached copy of the target scroll's names, compact labels, usability flags and selected
 * index. open captures the target and builds the cache. computeHovered refreshes the cache before
 * mapping the cursor to an entry, and predictSelection writes a choice into the cached stack.
 * close clears every field, so the next open starts from an empty cache.
 */
package net.quavivel.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuScrollInventory;
import net.quavivel.item.JutsuWheelTarget;

public final class JutsuWheelState {

    private static final String[] EMPTY_NAMES = new String[0];
    private static final boolean[] EMPTY_USABLE = new boolean[0];

    private static boolean open = false;
    private static int hovered = -1;
    @Nullable
    private static JutsuWheelTarget target = null;

    /** Stack del pergamino capturado mientras la rueda sigue abierta. */
    private static ItemStack snapshotStack = ItemStack.f_41583_;
    /**
     * Revision de `JutsuScrollInventory` al tomar la captura; Long.MIN_VALUE
     * si el objetivo no es un pack.
     */
    private static long snapshotRevision = Long.MIN_VALUE;
    /**
     * Parallel arrays indexed by entry; refreshSnapshot and close replace them together, so their
     * lengths match and names.length is the entry count.
     */
    private static String[] names = EMPTY_NAMES;
    private static String[] compactNames = EMPTY_NAMES;
    private static boolean[] usable = EMPTY_USABLE;
    /**
     * Selected index as read back from the cached stack, or -1 when nothing is cached.
     */
    private static int selected = -1;

    public static final double INNER_RADIUS = 30.0;
    public static final double OUTER_RADIUS = 60.0;

    private JutsuWheelState() { }

    public static boolean isOpen() { return open; }
    public static int getHovered() { return hovered; }
    @Nullable
    public static JutsuWheelTarget getTarget() { return target; }

    public static boolean open(InteractionHand h) {
        Minecraft mc = Minecraft.m_91087_();
        JutsuWheelTarget captured = JutsuWheelTarget.capture(mc.f_91074_, h);
        ItemStack stack = captured.resolve(mc.f_91074_);
        // Opening fails, with every field left untouched, when the targeted slot does not hold a
        // jutsu scroll.
        if (!(stack.m_41720_() instanceof ItemJutsu.Base)) return false;
        open = true;
        hovered = -1;
        target = captured;
        // Resetting the revision before refreshing keeps a pack target's revision check from
        // matching the value of an earlier session.
        snapshotRevision = Long.MIN_VALUE;
        refreshSnapshot(mc);
        // Frees the cursor so it can point at entries; close recaptures it only when no screen is
        // set.
        if (mc.f_91067_ != null) mc.f_91067_.m_91602_();
        return true;
    }

    public static void close() {
        open = false;
        hovered = -1;
        target = null;
        snapshotStack = ItemStack.f_41583_;
        snapshotRevision = Long.MIN_VALUE;
        names = compactNames = EMPTY_NAMES;
        usable = EMPTY_USABLE;
        selected = -1;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91067_ != null && mc.f_91080_ == null) {
            mc.f_91067_.m_91601_();
        }
    }

    public static int computeHovered(Minecraft mc) {
        if (!refreshSnapshot(mc)) {
            hovered = -1;
            return hovered;
        }
        int n = names.length;
        if (n <= 0) {
            hovered = -1;
            return hovered;
        }

        double guiW = mc.m_91268_().m_85445_();
        double guiH = mc.m_91268_().m_85446_();
        double mouseX = mc.f_91067_.m_91589_() * guiW / mc.m_91268_().m_85443_();
        double mouseY = mc.f_91067_.m_91594_() * guiH / mc.m_91268_().m_85444_();

        double dx = mouseX - guiW / 2.0;
        double dy = mouseY - guiH / 2.0;
        double dist = dx * dx + dy * dy;

        // Distancia al cuadrado frente a INNER_RADIUS^2
        if (dist < 900.0) {
            hovered = -1;
            return hovered;
        }

        double ang = Math.atan2(dx, -dy);
        if (ang < 0) ang += 2.0 * Math.PI;

        double seg = 2.0 * Math.PI / n;
        // Uses the same angle mapping as the pouch wheel but with a variable count: with n=4 the
        // segments are 90° wide, so a cursor at 100° gives floor(145/90)=1.
        int idx = (int) Math.floor((ang + seg / 2.0) / seg) % n;
        hovered = idx;
        return idx;
    }

    /**
     * Refresca solo cuando cambia el pergamino activo, su stack interno o el
     * revision de `JutsuScrollInventory`.
     */
    public static boolean refreshSnapshot(Minecraft mc) {
        if (!open || mc.f_91074_ == null || target == null) return false;
        // Non-pack targets always use Long.MIN_VALUE, so for them only stack identity and entry
        // count decide whether to rebuild.
        long revision = target.pack()
                ? JutsuScrollInventory.getReadRevision(mc.f_91074_)
                : Long.MIN_VALUE;
        // Fast path for packs: if a stack is cached and the inventory revision is unchanged, the
        // cache is reused without resolving the target again.
        if (target.pack() && !snapshotStack.m_41619_() && revision == snapshotRevision) {
            return true;
        }
        ItemStack stack = target.resolve(mc.f_91074_);
        // When the target no longer holds a jutsu scroll, the cache is emptied and callers treat
        // the wheel as having no entries.
        if (!(stack.m_41720_() instanceof ItemJutsu.Base base)) {
            snapshotStack = ItemStack.f_41583_;
            names = compactNames = EMPTY_NAMES;
            usable = EMPTY_USABLE;
            selected = -1;
            return false;
        }
        // Compares references, not contents: a different stack object with identical contents
        // still triggers a rebuild.
        if (stack == snapshotStack
                && revision == snapshotRevision
                && names.length == base.getJutsuCount()) {
            return true;
        }

        int count = base.getJutsuCount();
        String[] nextNames = new String[count];
        String[] nextCompact = new String[count];
        boolean[] nextUsable = new boolean[count];
        for (int i = 0; i < count; i++) {
            String name = base.getJutsuName(i).getString();
            nextNames[i] = name;
            nextCompact[i] = RadialScrollSkin.compactLabel(
                    mc.f_91062_, name, count > 7 ? 42 : 50);
            nextUsable[i] = base.isJutsuUsable(stack, i, mc.f_91074_);
        }
        // The cache fields are assigned only after all arrays are filled, so an exception inside
        // the loop leaves the previous cache intact.
        snapshotStack = stack;
        snapshotRevision = revision;
        names = nextNames;
        compactNames = nextCompact;
        usable = nextUsable;
        refreshSelection(base, stack);
        return true;
    }

    public static int getEntryCount() {
        return names.length;
    }

    public static String getName(int index) {
        return validIndex(index) ? names[index] : "";
    }

    public static String getCompactName(int index) {
        return validIndex(index) ? compactNames[index] : "";
    }

    public static boolean isUsable(int index) {
        return validIndex(index) && usable[index];
    }

    public static int getSelected() {
        return selected;
    }

    /**
     * Aplica la seleccion localmente de forma optimista.
     */
    public static boolean predictSelection(int index) {
        // Needs a cached scroll; the selection is written into snapshotStack itself, and for a
        // pack target that stack is then committed through JutsuScrollInventory.
        if (!validIndex(index) || !(snapshotStack.m_41720_() instanceof ItemJutsu.Base base)) {
            return false;
        }
        base.selectJutsuIndex(snapshotStack, index);
        // Reads the selection back instead of assuming index, because the scroll may refuse or
        // adjust the choice; the return value reports whether it took.
        selected = base.getSelectedIndex(snapshotStack);
        Minecraft mc = Minecraft.m_91087_();
        if (selected == index
                && target != null
                && target.pack()
                && mc.f_91074_ != null) {
            JutsuScrollInventory.commitActiveQuickStack(mc.f_91074_, snapshotStack);
        }
        return selected == index;
    }

    private static void refreshSelection(ItemJutsu.Base base, ItemStack stack) {
        selected = base.getSelectedIndex(stack);
    }

    private static boolean validIndex(int index) {
        return index >= 0 && index < names.length;
    }
}
