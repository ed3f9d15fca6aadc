/*
 * Builds the client-side ForgeConfigSpec once, in the static initializer, and exposes each option
 * as a static handle. Options are grouped into three sections, hud, taijutsu_camera and main_menu.
 * Each section is opened with push and closed with pop before the next starts, so every key lands
 * in its own section. SPEC is built only after the last pop. Callers read options through value(),
 * which returns a caller fallback until the spec is loaded.
 */
package net.quavivel;

import net.minecraftforge.common.ForgeConfigSpec;

public final class ModClientConfig {
    /**
     * Assigned last in the static block; value() checks whether it is loaded before any option
     * handle is read.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue SHOW_TAIJUTSU_STATUS_HUD;
    public static final ForgeConfigSpec.BooleanValue SHOW_TAIJUTSU_LOCK_ON_HUD;
    public static final ForgeConfigSpec.BooleanValue ENABLE_TAIJUTSU_CAMERA_SHAKE;
    public static final ForgeConfigSpec.BooleanValue MAINMENUCUSTOMNYDO;
    public static final ForgeConfigSpec.BooleanValue MAINMENU_AMBIENT_SOUND;
    public static final ForgeConfigSpec.BooleanValue MAINMENU_HOVER_SOUND;
    public static final ForgeConfigSpec.BooleanValue MAINMENU_RESTORE_BUTTON;
    public static final ForgeConfigSpec.BooleanValue MAINMENU_LEAVES;
    public static final ForgeConfigSpec.DoubleValue MAINMENU_LEAVES_DENSITY;
    public static final ForgeConfigSpec.DoubleValue MAINMENU_LIGHT_BLOOM;
    public static final ForgeConfigSpec.ConfigValue<String> MAINMENU_DISCORD_URL;
    public static final ForgeConfigSpec.ConfigValue<String> MAINMENU_PATREON_URL;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // The comment call must precede push so that it attaches to the section being opened
        // rather than to the next option.
        b.comment("Client HUD visibility. These settings never change combat gameplay.").push("hud");

        SHOW_TAIJUTSU_STATUS_HUD = b
                .comment("Show Taijutsu stamina, guard, cooldown and combat feedback HUD.")
                .define("show_taijutsu_status", true);

        SHOW_TAIJUTSU_LOCK_ON_HUD = b
                .comment("Show the Taijutsu lock-on reticle and target health bar.")
                .define("show_taijutsu_lock_on", true);

        // Closes the hud section; without it the camera and menu keys would nest under hud.
        b.pop();

        b.comment("Client Taijutsu camera feedback. This does not change combat timing, damage or animation.")
                .push("taijutsu_camera");

        ENABLE_TAIJUTSU_CAMERA_SHAKE = b
                .comment("Enable authored Taijutsu camera feedback, including impact shake, gait and camera FOV response.")
                .define("enable_camera_shake", true);

        b.pop();

        // Every option defined until the pop at the end of the static block belongs to this
        // main_menu section.
        b.comment("Nydo custom main menu. Purely cosmetic; modpacks can turn it off without touching gameplay.")
                .push("main_menu");

        MAINMENUCUSTOMNYDO = b
                .comment("Replace the vanilla title screen with the Nydo main menu.",
                        "Set to false to leave the title screen untouched for modpacks that ship their own.")
                .define("mainmenucustomnydo", true);

        MAINMENU_AMBIENT_SOUND = b
                .comment("Play the Nydo main menu ambient track instead of the vanilla menu music.")
                .define("mainmenu_ambient_sound", true);

        MAINMENU_HOVER_SOUND = b
                .comment("Play a chime when the selection moves to another menu entry.")
                .define("mainmenu_hover_sound", true);

        MAINMENU_RESTORE_BUTTON = b
                .comment("While the Nydo menu is off, show a small button on the vanilla title screen",
                        "that turns it back on. Set to false for modpacks that ship their own menu and",
                        "never want the vanilla title screen touched.")
                .define("mainmenu_restore_button", true);

        MAINMENU_LEAVES = b
                .comment("Let leaves fall across the menu and settle on the entries and the ground.")
                .define("mainmenu_leaves", true);

        // Accepts values from 0 to 3 with a default of 1, so 0 means no leaves and 3 triples the
        // amount.
        MAINMENU_LEAVES_DENSITY = b
                .comment("How many leaves are in the air, as a multiple of the authored amount.")
                .defineInRange("mainmenu_leaves_density", 1.0D, 0.0D, 3.0D);

        // Limited to 0 to 2 with a default of 1, a narrower range than the leaf density above.
        MAINMENU_LIGHT_BLOOM = b
                .comment("How hard the sun shafts glow, as a multiple of the authored amount.",
                        "Zero leaves them as flat painted streaks.")
                .defineInRange("mainmenu_light_bloom", 1.0D, 0.0D, 2.0D);

        // Takes a plain string with no range or format check, so any text, including blank, is
        // accepted.
        MAINMENU_DISCORD_URL = b
                .comment("Address opened by the Discord entry. Blank hides the entry.")
                .define("mainmenu_discord_url", "https://discord.gg/exampleinvite");

        MAINMENU_PATREON_URL = b
                .comment("Address opened by the Patreon entry. Blank hides the entry.")
                .define("mainmenu_patreon_url", "https://www.patreon.com/examplecreator");

        b.pop();

        // Built only after the final pop, so the builder's section nesting is back at the top
        // level when the spec is made.
        SPEC = b.build();
    }

    private ModClientConfig() {
    }

    /**
     * Lets code that runs before the config file is loaded get a value without reading the option.
     * For example, value(MAINMENU_LEAVES_DENSITY, 1.0D) returns 1.0 until SPEC is loaded and the
     * configured density afterwards.
     */
    public static <T> T value(ForgeConfigSpec.ConfigValue<T> value, T fallback) {
        return SPEC.isLoaded() ? value.get() : fallback;
    }
}
