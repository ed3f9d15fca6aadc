/*
 * Gates legendary items per player. Whether the build is restricted is read once, during class
 * initialisation, from a bundled text resource. In a restricted build, isAllowed passes only
 * players whose id is in a fixed set. denyWithMessage sends the player a refusal and returns
 * false.
 */
package com.sysalix.voidscythe.access;

import com.sysalix.voidscythe.VoidScytheMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class LegendaryAccess {
    /**
     * Fixed for the life of the loaded class, so a changed resource only takes effect after a
     * restart.
     */
    private static final boolean RESTRICTED_BUILD = readRestrictedBuildFlag();
    private static final Set<UUID> ALLOWED_PLAYERS = Set.of(
            UUID.fromString("00000000-0000-4000-8000-000000000001"),
            UUID.fromString("00000000-0000-4000-8000-000000000002"),
            UUID.fromString("00000000-0000-4000-8000-000000000003"),
            UUID.fromString("00000000-0000-4000-8000-000000000004"),
            UUID.fromString("00000000-0000-4000-8000-000000000005")
    );

    private LegendaryAccess() {
    }

    public static boolean isAllowed(ServerPlayer player) {
        // An unrestricted build lets every player through without consulting the set.
        return !RESTRICTED_BUILD || ALLOWED_PLAYERS.contains(player.m_20148_());
    }

    public static boolean isRestrictedBuild() {
        return RESTRICTED_BUILD;
    }

    /**
     * Always returns false, so a check can end with return denyWithMessage(player).
     */
    public static boolean denyWithMessage(ServerPlayer player) {
        player.m_5661_(Component.m_237113_("You are not attuned to this legendary weapon."), true);
        return false;
    }

    // A missing or unreadable access mode file falls back to the restricted build.
    private static boolean readRestrictedBuildFlag() {
        try (InputStream stream = LegendaryAccess.class.getClassLoader().getResourceAsStream("assets/" + VoidScytheMod.MOD_ID + "/access_mode.txt")) {
            if (stream == null) {
                return true;
            }

            // Only the text uuid, ignoring case and surrounding whitespace, turns the restriction
            // on; any other content leaves the build unrestricted.
            return "uuid".equalsIgnoreCase(new String(stream.readAllBytes(), StandardCharsets.UTF_8).trim());
        } catch (IOException exception) {
            return true;
        }
    }
}
