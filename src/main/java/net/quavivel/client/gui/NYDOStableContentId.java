/*
 * Turns free text or an existing id into a lowercase path under the quavivel namespace, and keeps
 * an edit box holding only such paths.
 */
package net.quavivel.client.gui;

import java.text.Normalizer;
import java.util.Locale;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;

/** Safe editable form of the same path used by quavivel:path resources. */
public final class NYDOStableContentId {
    public static final String PREFIX = "quavivel:";
    public static final int MAX_PATH_LENGTH = 96;

    private NYDOStableContentId() {}

    public static String pathOf(ResourceLocation id) {
        return id == null ? "" : id.m_135815_();
    }

    public static String sanitizePath(String raw) {
        String value = raw == null ? "" : raw;
        int namespace = value.indexOf(':');
        if (namespace >= 0) {
            value = value.substring(namespace + 1);
        }
        // Example: "Shop:Café Shop!!" loses the namespace and the accent, becomes "cafe_shop__",
        // then collapses to "cafe_shop_"; leading separators are stripped and the result is cut to
        // 96 characters.
        value = Normalizer.normalize(value, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT)
                .replaceAll("\\s+", "_")
                .replaceAll("[^a-z0-9/._-]", "_")
                .replaceAll("_+", "_")
                .replaceFirst("^[/._-]+", "");
        return value.substring(0, Math.min(MAX_PATH_LENGTH, value.length()));
    }

    public static ResourceLocation resource(String path) {
        String clean = sanitizePath(path);
        // A path that sanitizes to nothing yields null.
        return clean.isBlank() ? null : ResourceLocation.m_135820_(PREFIX + clean);
    }

    public static void attach(EditBox field) {
        if (field == null) {
            return;
        }
        field.m_94199_(MAX_PATH_LENGTH);
        field.m_94151_(value -> {
            String clean = sanitizePath(value);
            // Rewrites only on a change, so a re-entered listener sees clean text and stops.
            if (!clean.equals(value)) {
                field.m_94144_(clean);
            }
        });
    }
}
