// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.20.1): a literal or translatable text piece
// with a style and siblings that can be appended.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;      // literal text, or the translation key
    private final Object[] args;    // null for a literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    private MutableComponent(String text, Object[] args) {
        this.text = text == null ? "null" : text;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args == null ? new Object[0] : args);
    }

    @Override
    public String contentsText() {
        if (args == null || args.length == 0) return text;
        StringBuilder sb = new StringBuilder(text).append('[');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            Object a = args[i];
            sb.append(a instanceof Component c ? c.getString() : String.valueOf(a));
        }
        return sb.append(']').toString();
    }

    @Override public Style m_7383_() { return style; }

    @Override public List<Component> m_7360_() { return siblings; }

    @Override public MutableComponent m_6879_() { return new MutableComponent(text, args == null ? null : args.clone()); }

    @Override public MutableComponent m_6881_() { return Component.super.m_6881_(); }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        // Null falls back to the empty style here; the game's setStyle stores null as given.
        this.style = style == null ? Style.f_131099_ : style;
        return this;
    }

    /** append(Component) */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append(String) */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    public MutableComponent append(Component sibling) { return m_7220_(sibling); }

    public MutableComponent append(String text) { return m_130946_(text); }

    /** withStyle(UnaryOperator) */
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }

    /** withStyle(Style): the given style over this one */
    public MutableComponent m_130948_(Style other) { return m_6270_(other.m_131146_(style)); }

    /** withStyle(ChatFormatting...) */
    public MutableComponent m_130944_(ChatFormatting... formats) { return m_6270_(style.m_131152_(formats)); }

    /** withStyle(ChatFormatting) */
    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    /**
     * Gives the plain text here, where the game's toString prints a debug form with the contents,
     * style and siblings.
     */
    @Override public String toString() { return getString(); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent m && m.text.equals(text) && Arrays.equals(m.args, args)
                && m.style.equals(style) && m.siblings.equals(siblings);
    }

    @Override public int hashCode() { return text.hashCode() * 31 + siblings.hashCode(); }
}
