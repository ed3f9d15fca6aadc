/*
 * One selectable answer in a dialogue: an id, display text, an action, an optional target, a
 * 24-bit colour and availability rules. The compact constructor drops the target for actions whose
 * requiresTarget is false, masks the colour and swaps nulls for CLOSE and ALWAYS. load also maps
 * NONE and unknown action names to OPEN_DIALOGUE when a target exists and to CLOSE otherwise.
 * sanitize is shared with NYDODialogueDefinition for its title and text.
 */
package net.quavivel.dialogue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public record NYDODialogueOption(
    String id,
    String text,
    NYDODialogueAction action,
    ResourceLocation targetId,
    int color,
    NYDODialogueAvailability availability
) {
    public NYDODialogueOption {
        id = sanitize(id, "option", 48);
        text = sanitize(text, "...", 256);
        action = action == null ? NYDODialogueAction.CLOSE : action;
        // E.g. a CLOSE option built with a target stores null, so save then omits the Target key.
        if (!action.requiresTarget()) targetId = null;
        // Only the low 24 bits are kept, so 0xFF112233 becomes 0x112233.
        color &= 0xFFFFFF;
        availability = availability == null ? NYDODialogueAvailability.ALWAYS : availability;
    }

    public NYDODialogueOption(
        String id,
        String text,
        NYDODialogueAction action,
        ResourceLocation targetId,
        int color
    ) {
        this(id, text, action, targetId, color, NYDODialogueAvailability.ALWAYS);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Text", text);
        tag.m_128359_("Action", action.name());
        if (targetId != null) tag.m_128359_("Target", targetId.toString());
        tag.m_128405_("Color", color);
        tag.m_128365_("Availability", availability.save());
        return tag;
    }

    public static NYDODialogueOption load(CompoundTag tag) {
        String targetText = tag.m_128461_("Target");
        // A blank Target means no target, and an unparsable one also ends up null.
        ResourceLocation target = targetText.isBlank() ? null : ResourceLocation.m_135820_(targetText);
        NYDODialogueAction action;
        try {
            action = NYDODialogueAction.valueOf(tag.m_128461_("Action"));
        } catch (IllegalArgumentException ignored) {
            // An unknown action name is inferred from whether a target was stored.
            action = target == null ? NYDODialogueAction.CLOSE : NYDODialogueAction.OPEN_DIALOGUE;
        }
        // NONE is not kept after loading, e.g. NONE with a target becomes OPEN_DIALOGUE and NONE
        // without one becomes CLOSE.
        if (action == NYDODialogueAction.NONE) {
            action = target == null ? NYDODialogueAction.CLOSE : NYDODialogueAction.OPEN_DIALOGUE;
        }
        return new NYDODialogueOption(
            tag.m_128461_("Id"),
            tag.m_128461_("Text"),
            action,
            target,
            tag.m_128451_("Color"),
            tag.m_128425_("Availability", 10)
                ? NYDODialogueAvailability.load(tag.m_128469_("Availability"))
                : NYDODialogueAvailability.ALWAYS);
    }

    /**
     * Null or blank input gives the fallback; otherwise the value is trimmed, NUL characters
     * become spaces and the result is cut to maxLength, e.g. "  Hi\0there " with 5 gives "Hi th".
     */
    static String sanitize(String value, String fallback, int maxLength) {
        String result = value == null || value.isBlank() ? fallback : value.trim().replace('\0', ' ');
        return result.substring(0, Math.min(maxLength, result.length()));
    }
}
