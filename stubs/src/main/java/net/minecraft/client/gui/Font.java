// Stand-in for net.minecraft.client.gui.Font (Minecraft 1.20.1): a fixed-pitch font, 6 units a character and 9 a line; draws nothing.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix4f;

public class Font {
    private static final int CHAR_WIDTH = 6;

    /** lineHeight */
    public final int f_92710_ = 9;

    /** width(String) */
    public int m_92895_(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** width(FormattedText) */
    public int m_92852_(Component text) {
        return m_92895_(text.getString());
    }

    /** width(FormattedCharSequence) */
    public int m_92724_(FormattedCharSequence text) {
        int[] count = {0};
        text.m_13731_((index, style, codePoint) -> {
            ++count[0];
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** plainSubstrByWidth: the longest prefix that fits in maxWidth */
    public String m_92834_(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth / CHAR_WIDTH);
        return text.length() <= fit ? text : text.substring(0, fit);
    }

    /** split: word-wraps the text into lines no wider than maxWidth */
    public List<FormattedCharSequence> m_92923_(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Lines are cut by character count, maxWidth / 6 with at least one per line, where
        // Minecraft measures each glyph's own width.
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                while (word.length() > perLine) {
                    if (line.length() > 0) {
                        out.add(sequence(line.toString()));
                        line.setLength(0);
                    }
                    out.add(sequence(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    out.add(sequence(line.toString()));
                    line.setLength(0);
                }
                if (line.length() > 0) {
                    line.append(' ');
                }
                line.append(word);
            }
            out.add(sequence(line.toString()));
        }
        return out;
    }

    /** drawInBatch(Component, ...): nothing is drawn; returns the end x as vanilla does */
    public int m_272077_(Component text, float x, float y, int color, boolean shadow, Matrix4f pose,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        return (int) x + m_92852_(text) + (shadow ? 1 : 0);
    }

    private static FormattedCharSequence sequence(String text) {
        // Each piece gets the empty style, so the source text's colours and formatting are lost,
        // while Minecraft keeps the style of every piece.
        return FormattedCharSequence.m_13714_(text, Style.f_131099_);
    }

    public enum DisplayMode { NORMAL, SEE_THROUGH, POLYGON_OFFSET }
}
