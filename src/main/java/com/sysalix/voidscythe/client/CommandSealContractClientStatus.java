/*
 * Holds the contract label and name that the HUD overlay shows, as shared static state.
 */
package com.sysalix.voidscythe.client;

public final class CommandSealContractClientStatus {
    private static String label = "";
    private static String name = "";

    private CommandSealContractClientStatus() {
    }

    public static void set(String newLabel, String newName) {
        // Nulls become empty strings, so the getters never return null and active then reads
        // false.
        label = newLabel == null ? "" : newLabel;
        name = newName == null ? "" : newName;
    }

    public static void clear() {
        label = "";
        name = "";
    }

    public static boolean active() {
        // Both parts must hold non-whitespace text; a blank one hides the overlay.
        return !label.isBlank() && !name.isBlank();
    }

    public static String label() {
        return label;
    }

    public static String name() {
        return name;
    }
}
