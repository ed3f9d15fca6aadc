// Stand-in for net.minecraftforge.common.util.FakePlayerFactory (Forge 47): one fake player per level and profile.
package net.minecraftforge.common.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    /**
     * Forge also removes a level's entries on unload; this stub never does.
     */
    private static final Map<List<Object>, FakePlayer> FAKE_PLAYERS = new HashMap<>();

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        return FAKE_PLAYERS.computeIfAbsent(List.of(level, username.getId(), username.getName()), k -> new FakePlayer(level, username));
    }
}
