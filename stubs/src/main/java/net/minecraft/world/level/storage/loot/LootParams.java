// Stand-in for net.minecraft.world.level.storage.loot.LootParams (Minecraft 1.20.1): the context loot is rolled in.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;

public class LootParams {
    public static class Builder {
        /**
         * The level is dropped here; the game's builder keeps it.
         */
        public Builder(ServerLevel level) { }
    }
}
