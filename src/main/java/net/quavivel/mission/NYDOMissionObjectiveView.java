/*
 * Carries one objective's display state over a network buffer. The constructor normalises every
 * instance: null text becomes empty, progress is at least 0 and required is at least 1.
 */
package net.quavivel.mission;

import net.minecraft.network.FriendlyByteBuf;

public record NYDOMissionObjectiveView(String id, String typeKey, String label, int progress, int required,
                                        boolean complete, boolean failed) {
    public NYDOMissionObjectiveView {
        id = safe(id);
        typeKey = safe(typeKey);
        label = safe(label);
        progress = Math.max(0, progress);
        required = Math.max(1, required);
    }

    /**
     * Reads fields in exactly the order write emits them, with the same string caps of 64, 96 and
     * 192. Changing one side without the other misaligns every following field.
     */
    public static NYDOMissionObjectiveView read(FriendlyByteBuf buf) {
        return new NYDOMissionObjectiveView(buf.m_130136_(64), buf.m_130136_(96), buf.m_130136_(192),
                buf.m_130242_(), buf.m_130242_(), buf.readBoolean(), buf.readBoolean());
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.m_130072_(typeKey, 96);
        buf.m_130072_(label, 192);
        buf.m_130130_(progress);
        buf.m_130130_(required);
        buf.writeBoolean(complete);
        buf.writeBoolean(failed);
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
