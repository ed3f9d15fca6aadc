// Stand-in for net.minecraft.world.level.storage.loot.LootParams (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage.loot;

public class LootParams {
    public static class Builder { }
}
