// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.20.1): a text piece with style and siblings.
// No language files are loaded: a translatable renders its key, with its arguments in brackets after it.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends com.mojang.brigadier.Message {
    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** the text of this piece alone, without siblings */
    String contentsText();

    /** getString: the text of this piece and all its siblings */
    default String getString() {
        StringBuilder sb = new StringBuilder(contentsText());
        for (Component sibling : m_7360_()) sb.append(sibling.getString());
        return sb.toString();
    }


    /** plainCopy: same contents, no style, no siblings */
    MutableComponent m_6879_();

    /** copy: same contents, style and siblings */
    default MutableComponent m_6881_() {
        MutableComponent copy = m_6879_().m_6270_(m_7383_());
        for (Component sibling : m_7360_()) copy.m_7220_(sibling);
        return copy;
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.literal(text); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return MutableComponent.translatable(key); }

    /** translatable with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.translatable(key, args); }

    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.literal(""); }

    static MutableComponent literal(String text) { return m_237113_(text); }

    static MutableComponent translatable(String key) { return m_237115_(key); }

    static MutableComponent translatable(String key, Object... args) { return m_237110_(key, args); }

    static MutableComponent empty() { return m_237119_(); }
}
