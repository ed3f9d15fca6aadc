/*
 * One label/value line of an inspect tab with its own buffer encoding; read must consume the
 * fields in the same order write emits them: label, value, flag, color.
 */
package net.quavivel.inspect;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Строка вкладки. {@code value} — либо готовый текст, либо ключ перевода ({@code valueIsKey}).
 */
public record InspectRow(String label, String value, boolean valueIsKey, int color) {

    /**
     * Replaces nulls with empty strings, so hasLabel, isBlank and write never see null.
     */
    public InspectRow {
        label = label == null ? "" : label;
        value = value == null ? "" : value;
    }

    public static InspectRow literal(String label, String value, int color) {
        return new InspectRow(label, value, false, color);
    }

    public static InspectRow translated(String label, String valueKey, int color) {
        return new InspectRow(label, valueKey, true, color);
    }

    public boolean hasLabel() {
        return !label.isEmpty();
    }

    public boolean isBlank() {
        return value.isEmpty();
    }

    public void write(FriendlyByteBuf buf) {
        // The limit of 96 must match the one passed in read, so that both sides agree on the
        // maximum string length.
        buf.m_130072_(label, 96);
        buf.m_130072_(value, 96);
        buf.writeBoolean(valueIsKey);
        buf.writeInt(color);
    }

    public static InspectRow read(FriendlyByteBuf buf) {
        return new InspectRow(
                buf.m_130136_(96),
                buf.m_130136_(96),
                buf.readBoolean(),
                buf.readInt());
    }
}
