// Stand-in for net.minecraft.world.level.storage.LevelResource (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.storage;

public class LevelResource {
}
