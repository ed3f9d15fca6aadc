/*
 * Builds the hover text for one radar axis of the ninja card from a NinjaCardData snapshot. The
 * list starts with a gold header holding the axis value, then gray per-axis detail lines chosen by
 * the switch, and ends with the value out of 100. Each detail line is a translation key under the
 * tooltip prefix, filled with one value formatted by the helpers below.
 */
package net.quavivel.client.gui.ninjacard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.quavivel.ninjacard.NinjaCardData;

public final class NinjaCardTooltipHelper {
    private NinjaCardTooltipHelper() {
    }

    public static List<Component> radar(NinjaCardRenderer.Axis axis, NinjaCardData data) {
        ArrayList<Component> out = new ArrayList<>();
        // The header key is built from the axis id and receives the axis value as its argument.
        out.add(Component.m_237110_("gui.quavivel.ninja_card.axis." + axis.id(), axis.value(data)).m_130940_(ChatFormatting.GOLD));

        switch (axis) {
            case ATT -> {
                line(out, "base_attack", fmt(data.baseAttackDamage()));
                line(out, "weapon_damage", fmt(data.weaponAttackDamage()));
                line(out, "strength", amp(data.strengthAmplifier()));
                line(out, "taijutsu_level", fmt(data.taijutsuLevel()));
                line(out, "damage_done", damage(data.damageDealt()));
            }
            case DEF -> {
                line(out, "armor", fmt(data.armor()));
                line(out, "toughness", fmt(data.armorToughness()));
                line(out, "max_health", fmt(data.maxHealth()));
                line(out, "resistance", amp(data.resistanceAmplifier()));
                line(out, "damage_taken", damage(data.damageTaken()));
            }
            case SPD -> {
                line(out, "movement_speed", fmt(data.movementSpeed()));
                line(out, "speed_effect", amp(data.speedAmplifier()));
                line(out, "distance", meters(data.distanceCm()));
            }
            case CHK -> {
                line(out, "chakra", whole(data.chakra()) + " / " + whole(data.maxChakra()));
                line(out, "senjutsu", whole(data.senjutsu()) + " / " + whole(data.maxSenjutsu()));
                line(out, "ninja_level", fmt(data.ninjaLevel()));
            }
            case TAI -> {
                line(out, "taijutsu_xp", whole(data.taijutsuXp()));
                // The combat style is passed as a translatable component built from the style id,
                // not as a formatted number.
                line(out, "combat_style", Component.m_237115_("nycombat.style." + data.combatStyleId() + ".title"));
                line(out, "taijutsu_skills", String.valueOf(data.taijutsuUnlockedSkills()));
                line(out, "damage_done", damage(data.damageDealt()));
            }
            case TEC -> {
                line(out, "learned_jutsus", String.valueOf(data.learnedJutsus()));
                line(out, "mastered_jutsus", String.valueOf(data.masteredJutsus()));
                line(out, "jutsu_xp", String.valueOf(data.totalJutsuXp()));
                line(out, "natures", String.valueOf(data.natureCount()));
            }
        }
        // Appended for every axis, after whichever detail lines its case added.
        line(out, "final", axis.value(data) + "/100");
        return out;
    }

    private static void line(List<Component> out, String key, Object value) {
        out.add(Component.m_237110_("gui.quavivel.ninja_card.tooltip." + key, value).m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Locale.ROOT keeps the decimal point as '.' in any client locale; 1.5 becomes "1.50".
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String whole(double v) {
        // Rounds to the nearest whole number, with halves going up: 12.5 gives "13".
        return String.valueOf((int) Math.round(v));
    }

    /**
     * The raw counter is in tenths of a point, so 57 becomes "5.70".
     */
    private static String damage(int raw) {
        return fmt(raw / 10.0D);
    }

    private static String meters(int cm) {
        // Integer division truncates toward zero and negatives are clamped: 250 cm gives "2", -250
        // gives "0".
        return String.valueOf(Math.max(0, cm / 100));
    }

    private static String amp(int amplifier) {
        // A negative amplifier shows "0"; otherwise one is added to show the level, so 0 gives
        // "+1" and 1 gives "+2".
        return amplifier < 0 ? "0" : "+" + (amplifier + 1);
    }
}
