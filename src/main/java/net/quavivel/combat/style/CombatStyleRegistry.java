/*
 * Keeps the combat styles by id and picks the one a player fights with. The eight built-in styles
 * register themselves as the class initializes. resolve chooses WEAPON for any profile other than
 * FIST, then the toad sage style, then the player's selected style if it is registered and usable,
 * and BASIC_TAIJUTSU otherwise.
 */
package net.quavivel.combat.style;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.quavivel.combat.progression.NYCombatProgression;
import net.quavivel.combat.weapon.WeaponProfile;
import net.quavivel.combat.weapon.WeaponProfileRegistry;
import net.quavivel.system.sage.SageModeCombatRules;

public final class CombatStyleRegistry {
    /**
     * Declared before the style constants so the map exists when their initializers call register;
     * LinkedHashMap keeps registration order for all().
     */
    private static final Map<String, CombatStyle> STYLES = new LinkedHashMap<>();

    public static final CombatStyle BASIC_TAIJUTSU = register(new BasicTaijutsuStyle());
    public static final CombatStyle ROCK_LEE = register(new RockLeeTaijutsuStyle());
    public static final CombatStyle NARUTO = register(new NarutoTaijutsuStyle());
    public static final CombatStyle HYUGA = register(new HyugaStyle());
    public static final CombatStyle MATATABI = register(new MatatabiTaijutsuStyle());
    public static final CombatStyle UCHIHA = register(new UchihaTaijutsuStyle());
    public static final CombatStyle TOAD_SAGE = register(new ToadSageStyle());
    public static final CombatStyle WEAPON = register(new WeaponStyle());

    private CombatStyleRegistry() {
    }

    /**
     * Null is ignored; a second style with an existing id replaces the first under that id.
     */
    public static CombatStyle register(CombatStyle style) {
        if (style != null) {
            STYLES.put(style.id(), style);
        }
        return style;
    }

    public static CombatStyle get(String id) {
        return STYLES.get(id);
    }

    public static Collection<CombatStyle> all() {
        // Read-only view, so styles registered later still show up in it.
        return Collections.unmodifiableCollection(STYLES.values());
    }

    public static CombatStyle resolve(ServerPlayer player, WeaponProfile weaponProfile) {
        // The && skips the toad sage check for non-fist profiles.
        return resolve(player, weaponProfile, weaponProfile == WeaponProfileRegistry.FIST
                && SageModeCombatRules.shouldUseToadSageStyle(player, weaponProfile));
    }

    public static CombatStyle resolve(ServerPlayer player, WeaponProfile weaponProfile, boolean usesToadSage) {
        if (weaponProfile != WeaponProfileRegistry.FIST) {
            return WEAPON;
        }
        if (usesToadSage) {
            return TOAD_SAGE;
        }

        // A selected id with no registered style, or a style whose canUse is false, falls through
        // to BASIC_TAIJUTSU.
        CombatStyle selected = get(NYCombatProgression.selectedStyle(player));
        if (selected != null && selected.canUse(player)) {
            return selected;
        }
        return BASIC_TAIJUTSU;
    }
}
